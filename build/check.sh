#!/bin/bash
# Compiles (or, with -Dtest=..., tests) the app into a private build folder and prints the errors
# with paths into src/main/java, so that several people can check at once:
#   build/check.sh NAME [maven goal and flags]     e.g. build/check.sh stubs   or   build/check.sh me test -Dtest=ModelsTest
# With ALL=1 the files of build/excluded-sources.txt are compiled too.
# The AndroidX jar of libs/ must have been installed once (mvn -B install -DskipTests).
root="$(cd "$(dirname "$0")/.." && pwd)"
name="${1:-check}"; shift || true
goal="${1:-compile}"; shift || true
out="/tmp/faxcheck-$name"
extra=(); [ -n "${ALL:-}" ] && extra=(-Dexcluded.file=/dev/null)
mvn -B -f "$root/app/pom.xml" "$goal" "-Dbuild.dir=$out" "${extra[@]}" "$@" > "$out.log" 2>&1
status=$?
sed -n "s#$out/main-src/#src/main/java/#; /ERROR\|FAIL\|Tests run\|warning: \[/p" "$out.log" | grep -v "^\[ERROR\] *$\|Help 1\|re-run Maven\|full stack trace\|resume the build\|mvn <args>\|For more information" | awk '!seen[$0]++'
echo "exit $status; full log: $out.log"
exit $status

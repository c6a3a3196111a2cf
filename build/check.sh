#!/bin/bash
# Compiles (or, with -Dtest=..., tests) the app into a private build folder and prints the errors,
# so that several people can check at once:
#   build/check.sh NAME [maven goal and flags]     e.g. build/check.sh stubs   or   build/check.sh me test -Dtest=ModelsTest
# The AndroidX jar of libs/ must have been installed once (mvn -B install -DskipTests).
root="$(cd "$(dirname "$0")/.." && pwd)"
name="${1:-check}"; shift || true
goal="${1:-compile}"; shift || true
out="/tmp/faxcheck-$name"
mvn -B -f "$root/app/pom.xml" "$goal" "-Dbuild.dir=$out" "$@" > "$out.log" 2>&1
status=$?
sed -n "/ERROR\|FAIL\|Tests run\|warning: \[/p" "$out.log" | grep -v "^\[ERROR\] *$\|Help 1\|re-run Maven\|full stack trace\|resume the build\|mvn <args>\|For more information" | awk '!seen[$0]++'
echo "exit $status; full log: $out.log"
exit $status

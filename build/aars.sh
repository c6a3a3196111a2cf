#!/bin/bash
# Unpacks the AARs that libs/pom.xml copied: their classes into libs/target/classes (packaged as
# one jar), their res/ and manifests into libs/target/aar/<name>/ for aapt, and the list of their
# packages into libs/target/aar/packages.txt.
set -euo pipefail
target="$1"
rm -rf "$target/aar"
mkdir -p "$target/classes" "$target/aar"
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # Kotlin finds top-level functions (lifecycleScope, liveData, ...) through META-INF/*.kotlin_module.
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
  done
  rm -rf "$dir/classes.jar" "$dir/libs"
  if [ -d "$dir/res" ]; then
    # aapt v1 wants <item type="id" name="x"/> where newer AARs write <id name="x"/>, and no
    # format on the framework's own attributes.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  else
    rm -rf "$dir"
  fi
done
(IFS=:; echo "${packages[*]}") > "$target/aar/packages.txt"

#!/bin/bash
# Links src/main/res with the res/ of every AAR (unpacked by libs/) against Debian's framework-res:
# writes R for com.topapp.faxapp and each library package into <target>/generated-sources/r, the
# resource apk into <target>/resources.ap_, and Robolectric's test_config.properties beside it.
set -euo pipefail
target="$(realpath -m "$1")"
root="$(cd "$(dirname "$0")/.." && pwd)"
aars="$root/libs/target/aar"
gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen" "$target/aapt-resources/com/android/tools"
args=()
for res in "$aars"/*/res; do args+=(-S "$res"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages "$(cat "$aars/packages.txt")" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"
cat > "$target/aapt-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.topapp.faxapp
PROPS

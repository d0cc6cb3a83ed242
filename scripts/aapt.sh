#!/bin/bash
# Unpacks the AARs that Maven copied, then compiles the app's resources with the AARs' (Debian's
# aapt): R.java for the app and each library package, the resource table, and Robolectric's
# test_config.properties.
# Usage: aapt.sh <AAR dir> <build dir>   (run by Maven in generate-sources)
set -euo pipefail
aars=$1; out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "aapt.sh: $framework missing: apt-get install aapt android-framework-res" >&2; exit 1; }
for aar in "$aars"/*.aar; do
  lib=${aar%.aar}
  [ "$lib/.unpacked" -nt "$aar" ] && continue
  rm -rf "$lib"; mkdir -p "$lib"
  unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$lib" >/dev/null 2>&1 || [ -f "$lib/classes.jar" ]
  touch "$lib/.unpacked"
done
res_args=(-S "$root/src/main/res"); packages=()
for lib in "$aars"/*/; do
  [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] || continue
  # aapt 1 rejects <id name="x"/> in values files: rewrite it as <item type="id" name="x"/>
  find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$lib/res")
  packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=bility.red.downloader
PROPS

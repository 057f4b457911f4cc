#!/usr/bin/env bash
# Makes R.java for the app and for each library package, and the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
src=../src/main
aars=../libs/target/aar gen=target/generated-sources/r
mkdir -p "$gen" target/test-classes/com/android/tools
res=() pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads no <id name="x"/> inside values files
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx 'com.garnolio.main' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M $src/AndroidManifest.xml -S $src/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages "$extra"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd $src && pwd)/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.garnolio.main
PROPS

#!/bin/bash
# Builds what the Android Gradle plugin would: the unpacked aars' classes on the class path,
# R.java for the app and each library package, and the resource package Robolectric loads.
# Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools" "$target/res-fixed"
res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$target/aars/$name"
  if [ ! "$aar" -nt "$file" ]; then
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"; fi
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt here predates <id name="x"/> in values files.
    rm -rf "$target/res-fixed/$name"
    cp -r "$aar/res" "$target/res-fixed/$name"
    find "$target/res-fixed/$name" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$target/res-fixed/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=lv.inpass.edlusapp
PROPS
# The local CA and broker certificate the run's trust store holds (stubs/tls.sh).
bash "$base/stubs/tls.sh" "$target/tls" > /dev/null

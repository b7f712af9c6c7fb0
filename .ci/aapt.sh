#!/usr/bin/env bash
# Build step (run by pom.xml): puts each unpacked AAR's classes.jar into target/classes, compiles
# src/main/res with every AAR's res/ into R classes and a resource package, and tells Robolectric
# where that package is.
set -euo pipefail
target=$1
top=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"
res_args=()
packages=
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "$file")
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
  if [ -d "$aar/res" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/aapt" \
  -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=mobi.melvevo.downloadvideopro
PROPS

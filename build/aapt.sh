#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and links all resources with aapt, making R classes
# for the app and for each library package, and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf $t/generated-sources/r; mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res_args=(); pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$t/aar-x/$n
  mkdir -p $d && unzip -qo "$aar" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt (v1) reads ids only in the <item type="id"> form
    find $d/res -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S $d/res)
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=lorroza.listenbooks.android
PROPS

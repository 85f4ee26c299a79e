#!/bin/sh
# Makes R and the resource package with Debian's aapt, and tells Robolectric where they are.
set -e
target=$1
gen=$2
cd "$(dirname "$0")/.."
rm -rf "$target/abs" "$target/monitor"
mkdir -p "$target/abs" "$target/monitor" "$gen" "$target/classes/com/android/tools"
unzip -q -o "$target/aars/abs.aar" 'res/*' -d "$target/abs"
unzip -q -o "$target/aars/monitor.aar" classes.jar -d "$target/monitor"
assets=
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages com.actionbarsherlock -J "$gen" \
    -M src/main/AndroidManifest.xml -S src/main/res -S "$target/abs/res" \
    -I /usr/share/android-framework-res/framework-res.apk $assets \
    -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velletor.romantic.saudimusic
PROPS

#!/usr/bin/env bash
# Links the app's resources with every AndroidX library's (from ../unpack-aars.sh) through Debian's
# aapt: R.java for the app and each library package into TARGET/generated-sources/r, and
# TARGET/app.ap_, which test_config.properties hands to Robolectric.
set -euo pipefail
main=$(cd "$1" && pwd)
libs=$2
target=$(mkdir -p "$3" && cd "$3" && pwd)
args=()
packages=()
for dir in "$libs"/*/; do
  args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/tmp" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.example.mypatheticdoglife
PROPERTIES

#!/usr/bin/env bash
# Build step (called by the pom in generate-sources): unpacks the AARs that Maven copied,
# puts their classes on the class paths and runs Debian's aapt over all resources, giving
# the R classes and the resource APK that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # $1 aar folder, $2 class output folder; prints "-S res" and packages with an R.txt
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    if [ -d "$dir/res" ]; then echo "RES $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
      echo "PKG $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  done
}

listing="$(unpack "$target/aars" "$target/classes"; unpack "$target/test-aars" "$target/test-classes" >/dev/null)"
res_args=(-S "$base/src/main/res")
packages="com.aldatra.hebsdk.sq:com.aldatra.mobilesdk.uilib"
while read -r kind value; do
  case "$kind" in
    RES) res_args+=(-S "$value") ;;
    PKG) packages="$packages:$value" ;;
  esac
done <<< "$listing"

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ht.harbindt
PROPS

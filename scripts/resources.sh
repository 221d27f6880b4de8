#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AAR and apklib
# dependencies that Maven copied into target/, puts their classes on the class path,
# links src/main/res with every library's res/ in one aapt call (R for the app and
# for each library and extra package), and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
t="$base/target"
extra="com.talnotix.tutaxiintegration:com.talnotix.tucore"
resargs=()
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/unpacked"

unpack_classes() { # $1 = jar, $2 = destination
  unzip -qo "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: only META-INF in it
}
manifest_package() {
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1
}

for aar in "$t"/aar/*.aar; do
  d="$t/unpacked/$(basename "$aar" .aar)"
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unpack_classes "$d/classes.jar" "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resargs+=(-S "$d/res")
    extra="$extra:$(manifest_package "$d/AndroidManifest.xml")"
  fi
done

for apklib in "$t"/apklib/*.apklib; do
  [ -e "$apklib" ] || continue
  d="$t/unpacked/$(basename "$apklib" .apklib)"
  rm -rf "$d"; unzip -qo "$apklib" -x 'libs/*' -d "$d"
  resargs+=(-S "$d/res")
  extra="$extra:$(manifest_package "$d/AndroidManifest.xml")"
done

for aar in "$t"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/unpacked/test-$(basename "$aar" .aar)"
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unpack_classes "$d/classes.jar" "$t/test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cyvinor.transport.transporturban
PROPS

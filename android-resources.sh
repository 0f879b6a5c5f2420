#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied, puts their classes on the
# class path, and has Debian's aapt make R and the resource package that Robolectric loads.
set -eu
cd "$(dirname "$0")"
a=target/android
rm -rf $a/x $a/gen
mkdir -p $a/x $a/gen $a/assets target/classes target/test-classes/com/android/tools
res=() packages=()
for scope in main test; do
  out=target/classes
  [ $scope = test ] && out=target/test-classes
  for aar in $a/aar/$scope/*.aar; do
    d=$a/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." $a/assets/
    if [ -d "$d/res" ]; then
      # aapt 1 reads neither <id name=".."/> nor a format on a redeclared android: attribute.
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $a/assets -I /usr/share/android-framework-res/framework-res.apk -J $a/gen \
  -F $a/resources.ap_ --extra-packages "$extra"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=app.renlera.sdk\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$a/resources.ap_" > target/test-classes/com/android/tools/test_config.properties

#!/usr/bin/env bash
# The Android steps of the Maven build (generate-sources): takes the classes out of the AARs that
# maven-dependency-plugin copied into target/aar, has Debian's aapt make the R classes and the
# resources package from the app's, Capacitor's and the AARs' resources, and tells Robolectric
# where they are. Argument: Capacitor's src/main folder.
set -euo pipefail
cap=$1
t=$PWD/target
rm -rf "$t/res" "$t/generated-sources/r" "$t"/aar/*/
mkdir -p "$t/res" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res -S "$cap/res")
packages=com.getcapacitor.android
for file in "$t"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aar/$name/
  unzip -q "$file" -d "$aar"
  dest=$t/classes
  case $name in monitor | espresso-idling-resource) dest=$t/test-classes ;; esac   # Robolectric's own
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  # Material's resources use <macro>, which this aapt can't read; ApiModelOutline0.kt needs its classes only
  [ "$name" = material ] || [ ! -d "$aar"res ] && continue
  cp -r "$aar"res "$t/res/$name"
  # aapt refuses <id name="x"/> in values; <item type="id" name="x"/> says the same
  find "$t/res/$name" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  res+=(-S "$t/res/$name")
  if [ -s "$aar"R.txt ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$t/aapt-android.jar" "${res[@]}" \
  -A "$cap/assets" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.apk"
# The app's own R.java stays as the project wrote it
rm "$t/generated-sources/r/tourist/police/app/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$cap/assets
android_custom_package=tourist.police.app
PROPS

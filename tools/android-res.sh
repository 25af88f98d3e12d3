#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/aar-classes,
# and compiles src/main/res with the AARs' res/ through Debian's aapt: R classes for the app
# and each AAR package go to target/generated-sources/r (compiled into target/aar-classes), the
# resources to target/resources.ap_,
# and Robolectric is told where they are through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() packages=()
for aar in $T/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.unpacked" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")" classes.jar res AndroidManifest.xml R.txt 2>/dev/null || true)
    [ -f "$dir/classes.jar" ] && (cd $T/aar-classes && jar xf "../aars/$(basename "$dir")/classes.jar")
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -rf $T/aar-classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -F $T/resources.ap_
# The R classes are compiled here, with the AARs' classes: the first commit's copies of some of them
# (src/main/java/androidx/*/R.java) stay out of the build.
javac -nowarn -encoding UTF-8 -d $T/aar-classes $(find $T/generated-sources/r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
PROPS

#!/bin/sh
# Android resource step, run by exec-maven-plugin (generate-sources) from the project base dir,
# after maven-dependency-plugin copied the AARs to target/aar (compile) and target/test-aar (test).
#  1. unzip each AAR; its classes.jar goes into target/classes (test AARs: target/test-classes)
#  2. aapt: R.java for the app package and for every AAR package (target/generated-sources/r)
#     and the compiled resources apk target/resources.ap_
#  3. com/android/tools/test_config.properties on the test class path, for Robolectric
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs Debian packages aapt and android-framework-res" >&2; exit 1; }
RES="-S src/main/res"          # first -S wins on duplicates: the app overrides the libraries
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
PKGS=""
for kind in aar test-aar; do
  if [ "$kind" = aar ]; then CLASSES=$T/classes; else CLASSES=$T/test-classes; fi
  mkdir -p "$CLASSES"
  for f in "$T/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="${f%.aar}"
    rm -rf "$d"
    unzip -q -o "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$CLASSES"; fi
    if [ "$kind" = aar ]; then
      if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
      PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      PKGS="$PKGS${PKGS:+:}$PKG"
    fi
  done
done
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
# aapt prints libpng "iCCP" warnings for some AAR PNGs: keep its output unless it fails
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES $ASSETS -I "$FRAMEWORK" \
  --extra-packages "$PKGS" -J "$GEN" -F $T/resources.ap_ > $T/aapt.log 2>&1 || { cat $T/aapt.log >&2; exit 1; }
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
PROPS

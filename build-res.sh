#!/bin/bash
# Turn the AARs that maven-dependency-plugin copied into something javac and Robolectric can use:
#  - unzip each AAR, put classes.jar (+ libs/*.jar) contents into target/classes (main AARs)
#    or target/test-classes (test-only AARs such as androidx.test:monitor),
#  - run Debian's aapt over the app's res/ plus every library res/, and the stand-ins' stubs/res/, generating R.java for the
#    app package and for every library package, and the binary resource table target/resources.ap_.
# usage: build-res.sh <basedir> <builddir>
set -euo pipefail
BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "build-res.sh: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "build-res.sh: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$OUT/aar" "$OUT/generated-sources/r" "$OUT/resources.ap_"
mkdir -p "$OUT/aar" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes"

# aapt (v1) rejects a few aapt2-only spellings that newer AndroidX/Material AARs use; rewrite them
# to equivalent aapt1 syntax (no-ops for appcompat 1.2.0 / material 1.2.1):
#  <id name="x"/>  ->  <item type="id" name="x"/>          (lifecycle 2.3+, savedstate 1.1+)
#  <attr format=".." name="android:x"/> -> <attr name="android:x"/>   (constraintlayout 2.0.x)
#  ="@id/x" in layouts -> ="@+id/x" (forward id references, material 1.3+)
patch_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
}

RES_ARGS=(-S "$BASE/src/main/res" -S "$BASE/stubs/res")
PKGS=""
# $1 = folder of *.aar, $2 = where their classes go, $3 = 1 if their res/ joins the app's
unpack() {
  local f n d j pkg
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    d="$OUT/aar/$n"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    [ "$3" = 1 ] || continue
    [ -d "$d/res" ] && patch_res "$d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
    fi
    # a library whose R.txt is not empty has code that may use its own R class
    if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
      PKGS="$PKGS:$pkg"
    fi
  done
}
unpack "$OUT/aars" "$OUT/classes" 1
unpack "$OUT/aars-test" "$OUT/test-classes" 0
rm -f "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
EXTRA=()
[ -n "$PKGS" ] && EXTRA=(--extra-packages "${PKGS#:}")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" "${EXTRA[@]}" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"

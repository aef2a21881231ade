#!/bin/bash
# Unpacks the Android libraries (AARs) that Maven copied into target/aars and target/test-aars:
# their classes go on the class path (target/classes, target/test-classes) and their resources
# are linked with the app's by Debian's aapt v1 into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # aar, classes dir
  local d=$T/aar/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$2"; done
  true
}
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
rm -rf $T/aar/*
RES=() PKGS=()
find $T/classes -name 'R.class' -o -name 'R$*.class' | xargs -r rm -f
for a in $T/aars/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar/$(basename "$a" .aar)
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax rewritten to its aapt v1 equal
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
done
# R classes only for the library packages whose bytecode uses them (a full R each is large)
USED=$(find $T/classes -name '*.class' ! -name 'R.class' ! -name 'R$*.class' ! -path '*/jallara/*' -print0 |
  xargs -0 grep -hoaE '[a-z][a-z0-9_]*(/[a-z0-9_]+)+/R\$' | sed -E 's#/R\$$##; s#/#.#g' | sort -u)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -Fxf <(echo "$USED") | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FRAMEWORK --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_

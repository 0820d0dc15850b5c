#!/usr/bin/env bash
# The Android part of a plain-Maven build (no Gradle, no Android SDK), run by exec-maven-plugin in
# generate-sources. Arguments: the android-all jar. Reads target/aar-main.txt and aar-test.txt
# (maven-dependency-plugin's ':'-separated AAR paths, in class-path order). Steps:
#  1. unzip each AAR; classes.jar and libs/*.jar go into target/classes (test-only AARs such as
#     androidx.test:monitor into target/test-classes): Maven puts no AAR on a class path;
#  2. rewrite what aapt2 wrote into library resources that Debian's aapt (v1) rejects;
#  3. stub the framework resources newer than API 29 (framework-res.apk) that resources name,
#     at their real IDs from android-all's android.R;
#  4. link app + library resources into target/resources.ap_, with R.java for the app package and
#     for every library package (library code reads its own package's R);
#  5. write com/android/tools/test_config.properties, where Robolectric looks for them.
set -euo pipefail
cd "$(dirname "$0")"
ANDROID_ALL=$1
FW=/usr/share/android-framework-res/framework-res.apk
T=target
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "android-res.sh: needs 'apt-get install aapt android-framework-res'" >&2; exit 1; }
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

rm -rf "$T/aar" "$T/aapt-ids" "$T/android-stub" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# 1. unpack; prints the folder of each AAR it unpacked
unpack() { # list-file classes-dir
  { tr ':' '\n' < "$1"; echo; } | while read -r f; do
    [ -n "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    echo "$d"
  done
}
mapfile -t LIBS < <(unpack "$T/aar-main.txt" "$T/classes")
unpack "$T/aar-test.txt" "$T/test-classes" >/dev/null

# 2. aapt v1 wants <item type="id" name=".."/> for <id name=".."/>; takes <attr format=".."
#    name="android:x"/> in a styleable as a second definition of android:x; allows no fraction
#    (30%) in <dimen>; and knows no <macro> (material >= 1.7), whose value goes where it is used
for d in "${LIBS[@]}"; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
  if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
    sed -n -E 's#^[[:space:]]*<macro name="([^"]+)">([^<|]*)</macro>.*#s|@macro/\1([<"])|\2\\1|g#p' \
      "$d/res/values/values.xml" > "$d/macros.sed"
    find "$d/res" -name '*.xml' -exec sed -i -E -f "$d/macros.sed" -e '/<macro name=/d' {} +
  fi
done
#    ... and rejects a layout's @id/x that comes before its @+id/x: declare every id up front
mkdir -p "$T/aapt-ids/values"
{ echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T/aar" --include='*.xml' || true; } |
    sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aapt-ids/values/ids.xml"

# 3. a stub 'android' package for aapt's second -I; Robolectric runs them on the real framework
S=$T/android-stub
mkdir -p "$S/res/values"
echo '<manifest package="android"/>' > "$S/AndroidManifest.xml"
aapt dump resources "$FW" | sed -n -E 's#.*spec resource 0x[0-9a-f]+ android:([a-z]+/[^:]+):.*#\1#p' |
  sort -u > "$S/have.txt"
{ grep -rhoE '@android:[a-z]+/[A-Za-z0-9_.]+|\?android:(attr/)?[A-Za-z0-9_]+|name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=' \
    src/main/res "$T"/aar/*/res --include='*.xml' || true; } |
  sed -E 's#^@android:##; s#^\?android:(attr/)?#attr/#; s#^(name=")?android:([A-Za-z0-9_]+)["=]$#attr/\2#' |
  sort -u | comm -23 - "$S/have.txt" > "$S/need.txt"
{ echo '<resources>'
  if [ -s "$S/need.txt" ]; then
    javap -constants -cp "$ANDROID_ALL" $(cut -d/ -f1 "$S/need.txt" | sort -u | sed 's/^/android.R$/') |
    awk -v need="$S/need.txt" '
      BEGIN { while ((getline l < need) > 0) { k = l; gsub(/\./, "_", k); want[k] = l } }
      /class android\.R\$/ { t = $0; sub(/.*android\.R\$/, "", t); sub(/[^a-z].*/, "", t) }
      / public static final int / && ((t "/" $5) in want) {
        n = want[t "/" $5]; sub(/^[a-z]+\//, "", n); id = $7; sub(/;/, "", id)
        printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>", t, n, id
        if (t == "attr") printf "<attr name=\"%s\"/>\n", n
        else if (t == "style") printf "<style name=\"%s\"/>\n", n
        else if (t == "dimen") printf "<dimen name=\"%s\">0dp</dimen>\n", n
        else if (t == "color" || t == "drawable") printf "<item type=\"%s\" name=\"%s\">#0000</item>\n", t, n
        else printf "<item type=\"%s\" name=\"%s\"/>\n", t, n }'
  fi
  echo '</resources>'; } > "$S/res/values/public.xml"
aapt package -f -x -M "$S/AndroidManifest.xml" -S "$S/res" -F "$T/android-stub.apk"

# 4. link: the app's res first (it wins), then the libraries' in class-path order
RES=(-S src/main/res); PKGS=()
for d in "${LIBS[@]}"; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
RES+=(-S "$T/aapt-ids")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" -I "$T/android-stub.apk" \
  "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | grep -vxF "$APP_PACKAGE" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 ||
  { cat "$T/aapt.log" >&2; exit 1; }
# every lookup by ID into the stub's sparse types makes aapt warn: show the other lines only
grep -v -e '^ResourceType W' -e 'Package not found for resource #01' "$T/aapt.log" >&2 || true

# 5. Robolectric (binary resources, its default) reads the app's resources from here
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF

# 6. view-binding classes for the layouts that the sources import, as AGP's viewBinding makes them
rm -rf "$T/generated-sources/viewbinding"
java tools/ViewBindings.java src/main/res "$T/generated-sources/viewbinding" src/main/java stubs

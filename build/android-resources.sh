#!/bin/bash
# Does for Maven what Android's Gradle plugin would: unpacks the AARs that Maven copied to
# target/aars (their classes onto the class path), compiles the resources with Debian's aapt into
# R.java and a resources apk, writes a lean R for each library package from its R.txt, and writes
# the config through which Robolectric loads the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$out/generated-sources/r

rm -rf $out/aar $gen $out/ids-res
mkdir -p $out/aar $gen $out/classes $out/ids-res/values $out/test-classes/com/android/tools

res_dirs=()
for aar in $out/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes
    done
    [ -d "$dir/res" ] || continue
    # aapt v1 knows the API 29 framework only and none of aapt2's forms: drop API 30+ folders,
    # and rewrite <id name/>, format= on android: attrs and fraction dimens.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<dimen name="([^"]+)">(-?[0-9.]+)%</dimen>}{"<item name=\"$1\" type=\"dimen\" format=\"float\">".($2/100)."</item>"}ge;
    ' {} +
    res_dirs+=(-S "$dir/res")
done

# Ids that library layouts use before they define them are declared up front.
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' $out/aar/*/res src/main/res | sed 's/@id\///' | sort -u \
        | sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > $out/ids-res/values/ids.xml

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    -S src/main/res "${res_dirs[@]}" -S $out/ids-res \
    -J $gen -F $out/resources.apk --output-text-symbols $out

# A lean R for each library package: its own symbols from its R.txt, with the app's final ids.
# androidx.cardview keeps the R that the sources hold.
for dir in $out/aar/*/; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" = "androidx.cardview" ] && continue
    echo "$pkg" >> $out/aar/packages.txt
    cat "$dir/R.txt" >> "$out/aar/$pkg.R.txt"
done
for pkg in $(sort -u $out/aar/packages.txt); do
    file=$gen/${pkg//.//}/R.java
    mkdir -p "$(dirname "$file")"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; line[key] = $0; next }
        { key = $2 " " $3; if ((key in line) && !(key in seen)) { seen[key] = 1; types[$2] = types[$2] key "\n" } }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (type in types) {
                print "    public static final class " type " {"
                n = split(types[type], keys, "\n")
                for (i = 1; i <= n; i++) {
                    if (keys[i] == "") continue
                    split(line[keys[i]], f, " ")
                    value = line[keys[i]]
                    sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
                    if (f[1] == "int[]") print "        public static final int[] " f[3] " = " value ";"
                    else print "        public static final int " f[3] " = " value ";"
                }
                print "    }"
            }
            print "}"
        }' $out/R.txt "$out/aar/$pkg.R.txt" > "$file"
done

cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.apk
android_custom_package=jp.co.sollevan.nb.online.android
EOF

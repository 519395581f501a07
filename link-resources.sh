#!/usr/bin/env bash
# Called by Maven (generate-sources) with Capacitor's src/main folder. Unpacks the AARs that Maven
# copied to target/aar and target/aar-test, puts their classes where javac and surefire look, and
# links the app's, Capacitor's and every AAR's resources with aapt into target/resources.ap_,
# writing the R classes of Capacitor and of each AAR package.
set -euo pipefail
cap=$1
t=target
gen=$t/generated-sources/r
res=(-S src/main/res -S "$cap/res")
pkgs=com.getcapacitor.android
mkdir -p $t/classes $t/test-classes $gen

for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    name=$(basename "$aar")
    out=$t/classes
    if [[ $aar == $t/aar-test/* ]]; then
        [ -e $t/aar/"$name" ] && continue   # already unpacked for the app
        out=$t/test-classes
    fi
    dir=$t/aar-unpacked/${name%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ $out = $t/classes ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 does not know the <id name="..."/> shorthand
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name=#<item type="id" name=#g' {} +
        res+=(-S "$dir/res")
    fi
    pkgs+=:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -A "$cap/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/resources.ap_ -J $gen --extra-packages "$pkgs"
# The checked-in R.java is the app's R; res/values/public.xml gives its resources those ids.
rm -f $gen/com/beltero/app/R.java

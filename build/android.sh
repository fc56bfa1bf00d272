#!/bin/bash
# Android part of the Maven build (generate-sources): unpacks the AAR dependencies that Maven
# copied to target/aars onto the class paths, generates R with aapt and builds libugame.
# Usage: build/android.sh <framework-res.apk> <java.home>
set -e
FRAMEWORK=$1
JAVA_HOME_DIR=$2
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native
RES=""
PACKAGES=""
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d $out
        done
        if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES="$RES -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res $RES ${PACKAGES:+--extra-packages $PACKAGES} \
    -J $T/generated-sources/r -F $T/uuuo-gamesdk.apk
gcc -shared -fPIC -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
    -o $T/native/libugame.so src/main/c/ugame.c

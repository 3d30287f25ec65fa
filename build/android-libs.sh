#!/usr/bin/env bash
# Android libraries for the Maven build (run by exec-maven-plugin; $1 is the build directory).
# Maven copied the AARs to aar/ (the app's) and aar-test/ (the tests'). Their classes.jar is
# unpacked into classes/ or test-classes/, so it is on the compile and test class paths, and one
# aapt call links the app's res/ with every AAR's res/ into R.java (generated-sources/r) and the
# resource APK (resources.ap_) that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar folder, class output
    for aar in "$target/$1"/*.aar; do
        local dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$target/$2" -x 'META-INF/*'
        fi
        if [ "$1" = aar ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            # R classes are written for every library that has resources of its own; the first
            # commit holds androidx.cardview's R.
            if [ -s "$dir/R.txt" ]; then
                local pkg
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
                [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
            fi
        fi
    done
}

res=()
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack aar classes
unpack aar-test test-classes

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

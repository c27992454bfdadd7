#!/bin/sh
# Unpacks the AARs and apklibs that Maven copied to target/aar (classes into target/classes,
# test-only ones into target/test-classes), then compiles the resources with aapt into
# target/resources.ap_ and R classes into target/generated-sources/r.
set -e
FRAMEWORK_RES="$1"
T="$PWD/target"
unpack() { # $1 folder of archives, $2 where their classes go
    [ -d "$1" ] || return 0
    mkdir -p "$2"
    for f in "$1"/*.aar "$1"/*.apklib; do
        [ -f "$f" ] || continue
        d="${f%.*}"
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$f")
        if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

RES=""
PKGS=""
for d in "$T"/aar/*/; do
    [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] || continue
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "${PKGS#:}:android.support.v4:android.support.v7.viewpager"
# The app's own Manifest class (src/main/java) already declares the permission aapt writes.
rm -f "$T/generated-sources/r/lt/cyvania/ozas/Manifest.java"

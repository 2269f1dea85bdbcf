#!/bin/bash
# Lays the device stand-in on this machine (run as root; safe to run again): the device's
# /system/bin/sh and busybox, and a sample /system/build.prop when there is none.
set -e
mkdir -p /system/bin
ln -sfn /bin/sh /system/bin/sh
if [ ! -e /system/bin/busybox ] && command -v busybox >/dev/null; then
	ln -s "$(command -v busybox)" /system/bin/busybox
fi
if [ ! -e /system/build.prop ]; then
	cat > /system/build.prop <<'PROPS'
# sample build properties of the device stand-in
ro.build.id=SAMPLE1
ro.build.version.sdk=35
ro.build.version.release=15
ro.product.model=Stand-in
ro.product.device=standin
ro.sf.lcd_density=320
dalvik.vm.heapsize=256m
wifi.supplicant_scan_interval=15
PROPS
	chmod 644 /system/build.prop
fi

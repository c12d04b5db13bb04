#!/usr/bin/env bash
# Starts the SDK the way its host app does, under Robolectric, with the back-end stand-in:
#   ./start.sh qrcode <J_SDK_USER_ID> <J_SDK_MOBILE_PHONE>
#   ./start.sh web <ad_link> <title> <type>
# and prints what the screen then shows (texts, dialog, toast).
set -euo pipefail
cd "$(dirname "$0")"
IFS=,
mvn -q -B -Dstyle.color=never test -Dtest=HostStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart="$*" 2>&1 \
  | grep -v '^\[Robolectric\] WARN'

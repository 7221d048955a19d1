#!/bin/bash
# Starts the app: builds it, brings up the server stand-in, launches SplashActivity under
# Robolectric, follows the screens it opens, prints the screen it reaches (activity and visible
# texts) and writes a picture of it. Usage: bash scripts/start.sh [screenshot.png]
set -eu
cd "$(dirname "$0")/.."
shot=$(realpath -m "${1:-target/start-screen.png}")
mvn -B -q test -Dtest=StartRun -Dstart.screenshot="$shot" -Dsurefire.failIfNoSpecifiedTests=false \
    -DtrimStackTrace=true 2>&1 | grep -E '^(opened |Screen reached|  |Screenshot)|ERROR|FAIL' || true
[ -s "$shot" ] || { echo "the start failed: no screenshot"; exit 1; }

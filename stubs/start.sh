#!/usr/bin/env bash
# Starts the program here: the broker and the queue server replacement (stubs/start-services.sh),
# then the launcher, which runs the app in Robolectric for the given seconds (default 60), prints
# each new screen and saves a PNG of the last one. Stops the services it started at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
seconds=${1:-60}
port=${GOQUEUE_PORT:-8080}
bash stubs/start-services.sh "$port"
trap 'bash stubs/stop-services.sh' EXIT
mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
	-Dlauncher.seconds="$seconds" -Dgoqueue.server="http://127.0.0.1:$port"

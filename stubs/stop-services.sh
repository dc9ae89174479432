#!/usr/bin/env bash
# Stops what stubs/start-services.sh started (the queue server replacement and, if it started
# one, the MQTT broker), by the PIDs it wrote to $STUBS_RUN_DIR (default /tmp/usherpanel-stubs).
set -uo pipefail
RUN_DIR="${STUBS_RUN_DIR:-${TMPDIR:-/tmp}/usherpanel-stubs}"
for name in server mosquitto; do
	file="$RUN_DIR/$name.pid"
	[ -f "$file" ] || continue
	pid="$(cat "$file")"
	if kill "$pid" 2>/dev/null; then
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		echo "stopped $name (pid $pid)"
	fi
	rm -f "$file"
done

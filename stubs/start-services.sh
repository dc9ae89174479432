#!/usr/bin/env bash
# Starts the shop's side of the usher panel on this machine, in the background:
#   - the MQTT broker (mosquitto, the real program) on 127.0.0.1:1883, unless one already listens there;
#   - the queue server replacement (stubs/server/queue_server.py) on 127.0.0.1:PORT.
# It waits until both answer and writes the PIDs of what it started to $STUBS_RUN_DIR
# (default /tmp/usherpanel-stubs, with the logs), so that stubs/stop-services.sh stops only those.
# Usage: stubs/start-services.sh [PORT]      (PORT defaults to 8080; MQTT_PORT env sets the broker port)
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
PORT="${1:-8080}"
MQTT_PORT="${MQTT_PORT:-1883}"
RUN_DIR="${STUBS_RUN_DIR:-${TMPDIR:-/tmp}/usherpanel-stubs}"
mkdir -p "$RUN_DIR"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# wait_until NAME PID COMMAND...: up to 10 s for COMMAND to succeed while PID lives
wait_until() {
	local name="$1" pid="$2"; shift 2
	for _ in $(seq 100); do
		"$@" && return 0
		if ! kill -0 "$pid" 2>/dev/null; then
			echo "$name exited; see $RUN_DIR/$name.log" >&2; return 1
		fi
		sleep 0.1
	done
	echo "$name does not answer; see $RUN_DIR/$name.log" >&2; return 1
}

if listening "$MQTT_PORT"; then
	echo "an MQTT broker already listens on 127.0.0.1:$MQTT_PORT; using it"
else
	printf 'listener %s 127.0.0.1\nallow_anonymous true\n' "$MQTT_PORT" >"$RUN_DIR/mosquitto.conf"
	mosquitto -c "$RUN_DIR/mosquitto.conf" >"$RUN_DIR/mosquitto.log" 2>&1 &
	echo $! >"$RUN_DIR/mosquitto.pid"
	wait_until mosquitto "$!" listening "$MQTT_PORT" || { "$HERE/stop-services.sh"; exit 1; }
	echo "mosquitto on 127.0.0.1:$MQTT_PORT (pid $(cat "$RUN_DIR/mosquitto.pid"))"
fi

python3 "$HERE/server/queue_server.py" "$PORT" --broker-host 127.0.0.1 --broker-port "$MQTT_PORT" \
	>"$RUN_DIR/server.log" 2>&1 &
echo $! >"$RUN_DIR/server.pid"
wait_until server "$!" curl -sf -o /dev/null "http://127.0.0.1:$PORT/__requests" || { "$HERE/stop-services.sh"; exit 1; }
echo "queue server on http://127.0.0.1:$PORT (pid $(cat "$RUN_DIR/server.pid"))"

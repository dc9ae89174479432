#!/usr/bin/env python3
"""Stand-in for the shop's queue server that the usher panel app talks to.

Written from the app's side of the protocol only (what the app sends and how it reads the
replies). It keeps the queue per ticket group, numbers tickets per group, calls, seats, skips
and modifies them, keeps the seated and skipped ones for review, serves the shop's config
files and images from the data files beside it, and publishes the queue to the MQTT broker
on topic wo/gq/usherpanel (with mosquitto_pub) after every change and on every
updateTicketPanel POST. Python 3 standard library only.

Usage: queue_server.py PORT [--data DIR] [--broker-host HOST] [--broker-port PORT]
(MQTT_HOST / MQTT_PORT in the environment also set the broker; default 127.0.0.1:1883.)

Test hooks (the app never calls them):
  GET  /__requests  JSON list of the requests received since start or the last reset
  POST /__reset     clears the queue, the history, the numbering and that list
"""
import argparse
import json
import os
import subprocess
import sys
import threading
from datetime import datetime
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

TOPIC = "wo/gq/usherpanel"
HERE = os.path.dirname(os.path.abspath(__file__))
# Files the app downloads: the two config files and these folders beside them.
CONFIG_FILES = ("goqueue.json", "goqueue_customization.json")
FILE_FOLDERS = ("images", "specialrequest", "apk")
CONTENT_TYPES = {".json": "application/json; charset=utf-8", ".png": "image/png",
        ".txt": "text/plain; charset=utf-8", ".apk": "application/vnd.android.package-archive"}
LIVE_FIELDS = ("group", "ticket", "pax", "timestamp", "specialrequest", "called")


class Refused(Exception):
    """A request that cannot be applied; answered with {"response":"error"}."""


def now_stamp():
    """Time of day, sortable as a string within the day; shown as-is on the ticket tiles."""
    return datetime.now().strftime("%H:%M:%S")


class Queue:
    """The queue of the shop: waiting/called tickets and history per group (prefix ID "0".."N-1")."""

    def __init__(self, data_dir):
        self.data_dir = data_dir
        self.reset()

    def reset(self):
        self.live = {}  # group ID -> tickets waiting or called, in number order
        self.history = {}  # group ID -> seated and skipped tickets
        self.numbers = {}  # group ID -> last number handed out
        self.display_mode = ""
        self.sufficient_table_mode = False
        self.receipt_panel_reloads = 0

    def config(self):
        """goqueue.json, read on each use so that a test may change the file."""
        with open(os.path.join(self.data_dir, "goqueue.json"), encoding="utf-8") as f:
            return json.load(f)

    def group_ids(self):
        return [str(i) for i in range(len(self.config()["queuetype"]))]

    def group_for(self, ppl):
        """The first group whose min <= ppl <= max (max -1: no bound), else the last one, as the app does."""
        types = self.config()["queuetype"]
        for i, t in enumerate(types):
            if int(t["min"]) <= ppl and (ppl <= int(t["max"]) or int(t["max"]) == -1):
                return str(i)
        return str(len(types) - 1)

    # ---- the queue as the app reads it ----

    def live_tables(self):
        return {"table" + g: [{k: t[k] for k in LIVE_FIELDS} for t in self.live.get(g, [])]
                for g in self.group_ids()}

    def review_tables(self):
        """Seated and skipped tickets of every group, newest ticket first."""
        tables = {}
        for g in self.group_ids():
            tickets = sorted(self.history.get(g, []), key=lambda t: int(t["ticket"]), reverse=True)
            tables["table" + g] = [dict(t) for t in tickets]
        return tables

    def push_message(self):
        return {"action": "updateTicketPanel", "queue": self.live_tables()}

    # ---- finding and moving tickets ----

    def find(self, p):
        """The ticket named by group (prefix ID) and ticket_no/ticketNo, live or in history."""
        group = p.get("group", "")
        number = p.get("ticket_no", p.get("ticketNo", ""))
        for where in (self.live, self.history):
            for t in where.get(group, []):
                if t["ticket"] == number:
                    return t
        raise Refused("no ticket %s in group %s" % (number, group))

    def close(self, t, seated):
        """Seat or skip: the ticket leaves the live list and goes into the history."""
        if t in self.live.get(t["group"], []):
            self.live[t["group"]].remove(t)
            self.history.setdefault(t["group"], []).append(t)
        t.pop("seattime", None)
        t.pop("skiptime", None)
        t["seated"] = seated
        t["seattime" if seated else "skiptime"] = now_stamp()

    def reopen(self, t, called):
        """Called or waiting: a ticket from the history goes back into the live list."""
        if t in self.history.get(t["group"], []):
            self.history[t["group"]].remove(t)
            for key in ("seated", "seattime", "skiptime"):
                t.pop(key, None)
            live = self.live.setdefault(t["group"], [])
            live.append(t)
            live.sort(key=lambda x: int(x["ticket"]))
        t["called"] = called

    def set_status(self, t, status):
        if status in ("called", "wait"):
            self.reopen(t, status == "called")
        elif status in ("seated", "skip"):
            self.close(t, status == "seated")
        else:
            raise Refused("unknown ticketStatus " + repr(status))
        return {"response": "success", "ticket": dict(t)}

    # ---- the actions; each returns (reply, whether the queue changed) ----

    def requestTicket(self, p):
        try:
            ppl = int(p.get("ppl", ""))
        except ValueError:
            raise Refused("ppl is not a number")
        if ppl < 1:
            raise Refused("ppl must be at least 1")
        group = self.group_for(ppl)
        number = self.numbers.get(group, 0) + 1
        self.numbers[group] = number
        now = datetime.now()
        self.live.setdefault(group, []).append({"group": group, "ticket": str(number), "pax": str(ppl),
                "timestamp": now.strftime("%H:%M:%S"), "specialrequest": p.get("specialrequest", ""),
                "called": False})
        return {"response": "success", "date": now.strftime("%Y-%m-%d"), "time": now.strftime("%H:%M"),
                "ppl": str(ppl), "number" + group: str(number),
                "shopAddress": self.config()["shopaddress"]}, True

    def callTicket(self, p):
        return self.set_status(self.find(p), "called"), True

    def seatedTicket(self, p):
        return self.set_status(self.find(p), "seated"), True

    def skipTicket(self, p):
        return self.set_status(self.find(p), "skip"), True

    def skipAllTicket(self, p):
        tickets = [t for g in list(self.live) for t in list(self.live[g])]
        for t in tickets:
            self.close(t, False)
        return {"response": "success", "skipped": len(tickets)}, True

    def modifyTicketStatus(self, p):
        return self.set_status(self.find(p), p.get("ticketStatus", "")), True

    def modifyTicket(self, p):
        t = self.find(p)
        try:
            pax = int(p.get("ticketPeopleChange", ""))
        except ValueError:
            raise Refused("ticketPeopleChange is not a number")
        if pax < 1:
            raise Refused("ticketPeopleChange must be at least 1")
        t["pax"] = str(pax)
        return {"response": "success", "ticket": dict(t)}, True

    def modifyTicketSpecialRequest(self, p):
        t = self.find(p)
        t["specialrequest"] = p.get("specialrequest", "")
        return {"response": "success", "ticket": dict(t)}, True

    def reviewTickets(self, p):
        return self.review_tables(), False

    def updateTicketPanel(self, p):
        # The reply is only logged by the app; the push that follows carries the same queue.
        return self.push_message(), True

    def reprint(self, p):
        # Would go to the shop's receipt printer; no printer here, so only the ticket is looked up.
        return {"response": "success", "ticket": dict(self.find(p))}, False

    def openConfig(self, p):
        self.receipt_panel_reloads += 1
        return {"response": "success", "reloads": self.receipt_panel_reloads}, False

    def updateDisplayPanel(self, p):
        # Never pushes: the app sends this after every push it parses.
        self.display_mode = p.get("mode", "")
        return {"response": "success", "mode": self.display_mode}, False

    def sufficientTableMode(self, p):
        self.sufficient_table_mode = not self.sufficient_table_mode
        return {"response": "success", "sufficientTableMode": self.sufficient_table_mode}, False

    def uploadLog(self, p):
        name = os.path.basename(p.get("file_name", "")) or "log.txt"
        folder = os.path.join(self.data_dir, "uploads")
        os.makedirs(folder, exist_ok=True)
        content = p.get("file_content", "")
        with open(os.path.join(folder, name), "w", encoding="utf-8") as f:
            f.write(content)  # the app sends the whole day's file each time
        return {"response": "success", "file_name": name, "length": len(content)}, False


ACTIONS = ("requestTicket", "callTicket", "seatedTicket", "skipTicket", "skipAllTicket",
        "modifyTicketStatus", "modifyTicket", "modifyTicketSpecialRequest", "reviewTickets",
        "updateTicketPanel", "reprint", "openConfig", "updateDisplayPanel", "sufficientTableMode",
        "uploadLog")


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, port, data_dir, broker_host, broker_port):
        super().__init__(("127.0.0.1", port), Handler)
        self.queue = Queue(data_dir)
        self.data_dir = data_dir
        self.broker = (broker_host, str(broker_port))
        self.lock = threading.Lock()  # one request at a time changes the state and pushes
        self.received = []

    def publish(self, message):
        """Sends the message to the broker (QoS 1); a broker that is down is only logged."""
        cmd = ["mosquitto_pub", "-h", self.broker[0], "-p", self.broker[1], "-t", TOPIC, "-q", "1", "-s"]
        try:
            result = subprocess.run(cmd, input=json.dumps(message).encode("utf-8"),
                    capture_output=True, timeout=5)
            if result.returncode != 0:
                sys.stderr.write("publish failed: %s\n" % result.stderr.decode(errors="replace").strip())
        except (OSError, subprocess.TimeoutExpired) as e:
            sys.stderr.write("publish failed: %s\n" % e)


class Handler(BaseHTTPRequestHandler):
    server_version = "QueueServerStandIn/1.0"
    # HTTP/1.1 so that "Expect: 100-continue" (sent by the app's HTTP client on POSTs) is answered
    # at once instead of after the client's wait.
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        url = urlsplit(self.path)
        path = unquote(url.path)
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        if method == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            params.update(parse_qsl(body.decode("utf-8"), keep_blank_values=True))
        action = params.pop("action", None)
        srv = self.server
        with srv.lock:
            if path == "/__requests" and method == "GET":
                reply = list(srv.received)
            elif path == "/__reset" and method == "POST":
                srv.queue.reset()
                srv.received.clear()
                reply = {"response": "success"}
            elif path.endswith("/service.ashx"):
                srv.received.append({"method": method, "path": path, "action": action, "params": params})
                reply = self.service(action, params)
            else:
                srv.received.append({"method": method, "path": path, "action": action, "params": params})
                reply = None
        if reply is None:
            self.send_file(path)
        else:
            self.send_json(reply)

    def service(self, action, params):
        """Runs one action (under the server lock) and pushes the queue when it changed."""
        srv = self.server
        if action not in ACTIONS:
            return {"response": "error", "error_msg": "unknown action %r" % action}
        try:
            reply, changed = getattr(srv.queue, action)(params)
        except Refused as e:
            reply, changed = {"response": "error", "error_msg": str(e)}, False
        if changed:
            srv.publish(srv.queue.push_message())
        return reply

    def send_file(self, path):
        """goqueue*.json and the files in images/, specialrequest/ and apk/, with Last-Modified.
        Only the last path parts count, so a URL prefix with a sub-path works too."""
        parts = [x for x in path.split("/") if x]
        file = None
        if parts and parts[-1] in CONFIG_FILES:
            file = os.path.join(self.server.data_dir, parts[-1])
        elif len(parts) >= 2 and parts[-2] in FILE_FOLDERS and not parts[-1].startswith("."):
            file = os.path.join(self.server.data_dir, parts[-2], parts[-1])
        if file is None or not os.path.isfile(file):
            return self.send_body(404, b"not found: " + path.encode("utf-8"), "text/plain; charset=utf-8")
        with open(file, "rb") as f:
            data = f.read()
        modified = formatdate(os.path.getmtime(file), usegmt=True)
        ctype = CONTENT_TYPES.get(os.path.splitext(file)[1], "application/octet-stream")
        self.send_body(200, data, ctype, {"Last-Modified": modified})

    def send_json(self, obj):
        self.send_body(200, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def send_body(self, status, data, ctype, headers=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(data)


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the shop's queue server.")
    ap.add_argument("port", type=int, help="HTTP port on 127.0.0.1")
    ap.add_argument("--data", default=HERE, help="folder with the shop's data files (default: beside this file)")
    ap.add_argument("--broker-host", default=os.environ.get("MQTT_HOST", "127.0.0.1"))
    ap.add_argument("--broker-port", type=int, default=int(os.environ.get("MQTT_PORT", "1883")))
    args = ap.parse_args()
    server = Server(args.port, os.path.abspath(args.data), args.broker_host, args.broker_port)
    sys.stderr.write("queue server on http://127.0.0.1:%d, data %s, broker %s:%d\n"
            % (args.port, server.data_dir, args.broker_host, args.broker_port))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

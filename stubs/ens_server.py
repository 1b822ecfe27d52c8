#!/usr/bin/env python3
"""Stand-in for the ENS server, not the real service: keeps registrations in memory.
Listens on 127.0.0.1 at the port given."""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

FIELDS = ("deviceID", "tokenID", "realtimeUserID", "userID")
registrations = {}

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        if any(body.get(k) in (None, "", "null") for k in FIELDS[:2]):
            return self.reply(400, {"error": "deviceID and tokenID needed"})
        key = (body.get("bundleID"), body["deviceID"])
        registrations[key] = {k: body.get(k) for k in FIELDS}
        self.reply(200, registrations[key])

    def reply(self, status, obj):
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(obj).encode())

HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()

#!/usr/bin/env python3
"""Replacement for the A4 task server (stubs/; not the real server).

Answers the requests SNAdsTask sends, from the tasks in tasks.json and what each device has
reported, and serves the APK files under files/ with Range support. python3's standard library
only. Start: python3 stubs/taskserver/task_server.py --port 8765
"""
import argparse
import copy
import hashlib
import json
import os
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
# The salt of ApiClient.sign: token = md5((did + appid + ts + salt)[5:]).
SIGN_SALT = "SIGN_SALT_PLACEHOLDER"
POLL_ACTIONS = ("host_app_foreground", "host_app_background")
REWARD = "reward_at"


class TaskStore:
    def __init__(self, tasks_file, files_dir):
        with open(tasks_file, encoding="utf-8") as f:
            self.tasks = json.load(f)
        self.files_dir = files_dir
        for task in self.tasks:
            if "file" in task:
                task["package_size"] = str(os.path.getsize(os.path.join(files_dir, task["file"])))
        self.devices = {}  # did -> appid
        self.steps = {}  # (did, task_uuid) -> last reported step
        self.opened = set()  # (did, task_uuid) with open_app_start reported
        self.test_tasks = {}  # did -> [task]
        self.lock = threading.Lock()

    def visible(self, did):
        return self.tasks + self.test_tasks.get(did, [])

    def find(self, did, task_uuid):
        return next((t for t in self.visible(did) if t["task_uuid"] == task_uuid), None)

    def step(self, did, task_uuid):
        return self.steps.get((did, task_uuid), "")

    def as_sent(self, did, task, base_url):
        sent = {k: v for k, v in copy.deepcopy(task).items() if k != "file"}
        sent["req_id"] = uuid.uuid4().hex
        sent["step"] = self.step(did, task["task_uuid"])
        if "file" in task:
            sent["download_url"] = base_url + "/files/" + task["file"]
        return sent

    def open_tasks(self, did, slot_id=None):
        return [t for t in self.visible(did)
                if self.step(did, t["task_uuid"]) != REWARD and (slot_id is None or t["creative"]["slot_id"] == slot_id)]

    def report(self, did, task_uuid, action):
        key = (did, task_uuid)
        if self.steps.get(key) == REWARD:  # a rewarded task stays rewarded, whatever comes later
            return REWARD
        if action == "open_app_start":
            self.opened.add(key)
        if action in POLL_ACTIONS:
            if key in self.opened:
                self.steps[key] = REWARD
        elif task_uuid:
            self.steps[key] = action
        return self.step(did, task_uuid)

    def add_test(self, did, slot_id, slot_type):
        template = next((t for t in self.tasks if t["creative"]["slot_id"] == slot_id), self.tasks[0])
        task = copy.deepcopy(template)
        task["task_uuid"] = "test-" + uuid.uuid4().hex[:12]
        task["creative"]["slot_id"] = slot_id
        task["creative"]["slot_type"] = slot_type
        self.test_tasks.setdefault(did, []).append(task)
        return task["task_uuid"]


def signed(body):
    did = body.get("did", "null")
    appid = body.get("appid", "null")
    text = (str(did) + str(appid) + str(body.get("ts", "")) + SIGN_SALT)[5:]
    return body.get("token") == hashlib.md5(text.encode()).hexdigest()


class Handler(BaseHTTPRequestHandler):
    store = None

    def send_json(self, status, payload):
        data = json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.send_json(400, {"code": 400, "msg": "bad json"})
        if not signed(body):
            return self.send_json(403, {"code": 403, "msg": "bad token"})
        store, did = self.store, body.get("did", "null")
        base_url = "http://" + self.headers.get("Host", "127.0.0.1")
        path = self.path.split("?")[0]
        with store.lock:
            if path == "/a4/v2/user/init":
                store.devices[did] = body.get("appid")
                data = {"did": did}
            elif path == "/a4/v2/task/":
                data = {"ad_list": [store.as_sent(did, t, base_url) for t in store.open_tasks(did, body.get("slot_id"))]}
            elif path == "/a4/v2/task/info":
                task = store.find(did, body.get("task_uuid"))
                data = {"ad_list": [store.as_sent(did, task, base_url)] if task else []}
            elif path == "/a4/v2/task/status":
                data = {"task_status": store.report(did, body.get("task_uuid", ""), body.get("action", ""))}
            elif path == "/a4/v2/user/task":
                data = {"is_empty": not store.open_tasks(did)}
            elif path == "/a4/v2/task/step":
                data = {"task_status": store.step(did, body.get("task_uuid", ""))}
            elif path == "/a4/v1/task/add_test":
                data = {"task_uuid": store.add_test(did, body.get("slot_id", ""), body.get("slot_type", ""))}
            else:
                return self.send_json(404, {"code": 404, "msg": "no such path"})
        self.send_json(200, {"code": 0, "data": data})

    def do_GET(self):
        name = os.path.basename(self.path.split("?")[0])
        path = os.path.join(self.store.files_dir, name)
        if not self.path.startswith("/files/") or not os.path.isfile(path):
            return self.send_json(404, {"code": 404, "msg": "no such file"})
        with open(path, "rb") as f:
            content = f.read()
        start, status = 0, 200
        ranges = self.headers.get("Range", "")
        if ranges.lower().startswith("bytes="):
            start = int(ranges[6:].split("-")[0] or 0)
            if start >= len(content):
                self.send_response(416)
                self.send_header("Content-Range", "bytes */%d" % len(content))
                self.end_headers()
                return
            status = 206
        self.send_response(status)
        self.send_header("Content-Type", "application/vnd.android.package-archive")
        self.send_header("Content-Length", str(len(content) - start))
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, len(content) - 1, len(content)))
        self.end_headers()
        self.wfile.write(content[start:])


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--tasks", default=os.path.join(HERE, "tasks.json"))
    parser.add_argument("--files", default=os.path.join(HERE, "files"))
    args = parser.parse_args()
    Handler.store = TaskStore(args.tasks, args.files)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("task server on http://%s:%d" % (args.host, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

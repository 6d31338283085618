// Stand-in OA server for tests and runs: documents, their lists and the workflow process calls.
package cn.brilelix.cloudoa.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static cn.brilelix.cloudoa.stub.OaServer.arr;
import static cn.brilelix.cloudoa.stub.OaServer.b;
import static cn.brilelix.cloudoa.stub.OaServer.fail;
import static cn.brilelix.cloudoa.stub.OaServer.find;
import static cn.brilelix.cloudoa.stub.OaServer.i;
import static cn.brilelix.cloudoa.stub.OaServer.now;
import static cn.brilelix.cloudoa.stub.OaServer.obj;
import static cn.brilelix.cloudoa.stub.OaServer.objs;
import static cn.brilelix.cloudoa.stub.OaServer.ok;
import static cn.brilelix.cloudoa.stub.OaServer.page;
import static cn.brilelix.cloudoa.stub.OaServer.s;

/**
 * Each document names its flow (activities with their next activities, handlers and options, the
 * form fields and which activity may edit which field), its history and its current tasks. A task
 * belongs to one user at one activity: a "deal" task (claimed or to be claimed, or a countersign
 * part that returns to its sender) or a "read" task. The process calls move the tasks.
 */
final class Workflow {
    private static final String[][] ACTIONS = {{"has_read", "阅件"}, {"claim", "签收"}, {"step_next", "提交下一步"},
            {"complete", "办结"}, {"finish", "办理完毕"}, {"fall_back", "退回"}};

    private final OaServer srv;
    private final JsonObject db;

    Workflow(OaServer srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    private JsonObject flow(JsonObject doc) {
        return find(arr(db, "flows"), "flowId", s(doc, "flowId"));
    }

    private JsonObject act(JsonObject doc, String elementId) {
        return find(arr(flow(doc), "activities"), "elementId", elementId);
    }

    private List<JsonObject> next(JsonObject doc, JsonObject act) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : arr(act, "next")) {
            JsonObject n = act(doc, id.getAsString());
            if (n != null) {
                list.add(n);
            }
        }
        return list;
    }

    private JsonObject firstNonEnd(JsonObject doc, JsonObject act) {
        for (JsonObject n : next(doc, act)) {
            if (!b(n, "isEndActivity")) {
                return n;
            }
        }
        return null;
    }

    private boolean visible(JsonObject doc, int me) {
        return i(doc, "ownerId") == me || find(arr(doc, "history"), "userId", String.valueOf(me)) != null
                || find(arr(doc, "tasks"), "userId", String.valueOf(me)) != null;
    }

    /** The activity names of the current tasks, or 已办结. */
    private String curStep(JsonObject doc) {
        if (s(doc, "status").equals("done")) {
            return "已办结";
        }
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject t : objs(arr(doc, "tasks"))) {
            names.add(s(act(doc, s(t, "elementId")), "name"));
        }
        return String.join("、", names);
    }

    private String dealTime(JsonObject doc, int me) {
        String last = "";
        for (JsonObject h : objs(arr(doc, "history"))) {
            if (i(h, "userId") == me) {
                last = s(h, "date");
            }
        }
        return last;
    }

    /** An activity as getActivity and getNextActivities answer it, with defaults filled in. */
    private JsonObject activityJson(JsonObject a) {
        JsonArray persons = new JsonArray();
        for (JsonElement uid : arr(a, "handlePersons")) {
            JsonObject p = srv.personNode(uid.getAsInt());
            if (p != null) {
                persons.add(p);
            }
        }
        return obj("elementId", s(a, "elementId"), "name", s(a, "name"), "isEndActivity", b(a, "isEndActivity"),
                "participation", a.has("participation") ? s(a, "participation") : "user",
                "defaultTransact", a.has("defaultTransact") ? s(a, "defaultTransact") : "single",
                "transactScope", a.has("transactScope") ? s(a, "transactScope") : "single",
                "hasTransact", b(a, "hasTransact"), "isLimit", b(a, "isLimit"), "canAgent", b(a, "canAgent"),
                "canPeriodicAgent", b(a, "canPeriodicAgent"), "canAutoToOwner", i(a, "canAutoToOwner"),
                "previousActivityId", i(a, "previousActivityId"), "handlePersons", persons);
    }

    private String fallbackSet(JsonObject a) {
        return a.has("fallbackSet") ? s(a, "fallbackSet") : "notAllow";
    }

    // ---------------------------------------------------------------- list and show actions

    JsonObject action(String action, OaServer.Req q) {
        int me = q.me();
        List<JsonObject> docs = objs(arr(db, "documents"));
        List<JsonElement> items = new ArrayList<>();
        switch (action) {
            case "get_document_todo":
                List<JsonObject[]> todo = new ArrayList<>();
                for (JsonObject d : docs) {
                    for (JsonObject t : objs(arr(d, "tasks"))) {
                        if (i(t, "userId") == me) {
                            todo.add(new JsonObject[]{d, t});
                        }
                    }
                }
                todo.sort(Comparator.comparing((JsonObject[] dt) -> s(dt[1], "arriveDate")).reversed());
                for (JsonObject[] dt : todo) {
                    JsonObject d = dt[0];
                    JsonObject t = dt[1];
                    items.add(obj("recordId", i(d, "recordId"), "taskId", i(t, "taskId"), "typeId", i(d, "typeId"),
                            "title", s(d, "title"), "name", s(act(d, s(t, "elementId")), "name"),
                            "prevName", s(t, "prevName"), "preAssignee", s(t, "preAssignee"),
                            "docKind", s(d, "docKind"), "sendDocNum", s(d, "sendDocNum"),
                            "arriveDate", s(t, "arriveDate"), "duedate", s(t, "duedate"),
                            "createPersonName", srv.personName(i(d, "ownerId"))));
                }
                return ok(page(items, q));
            case "get_document_received":
            case "get_document_sent":
                boolean received = action.equals("get_document_received");
                docs.sort(Comparator.comparing((JsonObject d) -> s(d, "createDate")).reversed());
                for (JsonObject d : docs) {
                    if (i(d, "typeId") == (received ? 0 : 1) && visible(d, me)) {
                        items.add(received
                                ? obj("receiveDocumentId", i(d, "recordId"), "docTitle", s(d, "title"),
                                "curStep", curStep(d), "docTypeName", s(d, "docTypeName"),
                                "sendUnitName", s(d, "sendUnitName"), "sendDocNum", s(d, "sendDocNum"),
                                "sendDate", s(d, "sendDate"), "dealTime", dealTime(d, me))
                                : obj("sendDocId", i(d, "recordId"), "docTitle", s(d, "title"),
                                "curActivityName", curStep(d), "docKind", s(d, "docKind"),
                                "sendDocNum", s(d, "sendDocNum"), "createPersonName", srv.personName(i(d, "ownerId")),
                                "draftDate", s(d, "createDate"), "dealTime", dealTime(d, me)));
                    }
                }
                return ok(page(items, q));
            default:
                return show(q);
        }
    }

    /**
     * get_document_show (recordId, taskId): the hidden values the process calls send back, the form
     * fields (editable ones carry an editElement while the user holds a claimed task at an activity
     * that edits them), the attachments and the actions this user may take now.
     */
    private JsonObject show(OaServer.Req q) {
        JsonObject doc = find(arr(db, "documents"), "recordId", q.str("recordId"));
        if (doc == null || !visible(doc, q.me())) {
            return fail("公文不存在");
        }
        JsonObject task = q.num("taskId") > 0 ? find(arr(doc, "tasks"), "taskId", q.str("taskId")) : null;
        if (task != null && i(task, "userId") != q.me()) {
            task = null;
        }
        JsonObject act = task == null ? null : act(doc, s(task, "elementId"));
        JsonObject flow = flow(doc);
        JsonArray hidden = new JsonArray();
        String[][] hiddenValues = {{"taskId", task == null ? "" : s(task, "taskId")},
                {"recordId", s(doc, "recordId")}, {"typeId", s(doc, "typeId")},
                {"moduleCode", s(flow, "moduleCode")}, {"procInstId", s(doc, "procInstId")},
                {"activityId", task == null ? "" : s(task, "elementId")},
                {"autoToOwner", task == null || s(task, "autoToOwner").isEmpty() ? "0" : s(task, "autoToOwner")}};
        for (String[] kv : hiddenValues) {
            hidden.add(obj("id", kv[0], "data", kv[1]));
        }
        boolean editing = task != null && b(task, "claimed") && !s(task, "type").equals("read");
        JsonArray fields = new JsonArray();
        for (JsonObject f : objs(arr(flow, "fields"))) {
            String id = s(f, "id");
            JsonArray hiddenElements = new JsonArray();
            for (JsonElement key : arr(f, "hidden")) {
                hiddenElements.add(obj("name", key.getAsString(), "data", s(doc, key.getAsString())));
            }
            JsonObject def = editing ? obj(obj(act, "edit"), id) : null;
            JsonArray edit = null;
            if (def != null && def.has("elements")) {
                edit = new JsonArray();
                for (JsonObject el : objs(arr(def, "elements"))) {
                    String value = b(def, "append") ? "" : doc.has(s(el, "name")) ? s(doc, s(el, "name")) : s(el, "value");
                    edit.add(obj("type", el.has("type") ? s(el, "type") : "text", "name", s(el, "name"),
                            "data", value, "options", arr(el, "options")));
                }
            }
            fields.add(obj("name", s(f, "label"), "data", s(doc, id), "hiddenElements", hiddenElements,
                    "editElement", edit));
        }
        JsonArray attachs = new JsonArray();
        for (JsonObject a : objs(arr(doc, "attachs"))) {
            int size = srv.fileSize(s(a, "filePath"));
            attachs.add(obj("caseId", i(a, "caseId"), "fileName", s(a, "fileName"),
                    "fileSize", size < 1024 ? size : (size + 1023) / 1024, "unit", size < 1024 ? "B" : "KB",
                    "uri", s(a, "filePath")));
        }
        JsonArray actions = new JsonArray();
        for (String[] kv : ACTIONS) {
            if (task != null && allowed(doc, act, task, kv[0])) {
                actions.add(obj("key", kv[0], "name", kv[1]));
            }
        }
        return ok(obj("hiddenList", hidden, "fieldList", fields, "attachList", attachs, "actions", actions));
    }

    private boolean allowed(JsonObject doc, JsonObject act, JsonObject task, String key) {
        boolean read = s(task, "type").equals("read");
        boolean claimed = b(task, "claimed");
        boolean main = !read && claimed && !b(task, "sub");
        switch (key) {
            case "has_read":
                return read;
            case "claim":
                return !read && !claimed;
            case "finish":
                return claimed && b(task, "sub");
            case "step_next":
                return main && firstNonEnd(doc, act) != null;
            case "complete":
                return main && next(doc, act).stream().anyMatch(n -> b(n, "isEndActivity"));
            default:
                // Offered on every main task (the app itself refuses notAllow or a missing fallbackSet),
                // except where a step list is due but empty.
                return main && (!act.has("fallbackSet") || fallbackSet(act).equalsIgnoreCase("notAllow")
                        || !fallbackOptions(doc, act).isEmpty());
        }
    }

    // ---------------------------------------------------------------- process calls

    /** [document, task] for a task id, when the task is the session user's. */
    private JsonObject[] myTask(OaServer.Req q) {
        for (JsonObject d : objs(arr(db, "documents"))) {
            JsonObject t = find(arr(d, "tasks"), "taskId", q.str("taskId"));
            if (t != null && i(t, "userId") == q.me()) {
                return new JsonObject[]{d, t};
            }
        }
        return null;
    }

    JsonObject process(String call, OaServer.Req q) {
        if (call.equals("getActivity")) {
            for (JsonObject f : objs(arr(db, "flows"))) {
                JsonObject a = find(arr(f, "activities"), "elementId", q.str("activityId"));
                if (a != null) {
                    return ok(activityJson(a));
                }
            }
            return fail("环节不存在");
        }
        JsonObject[] dt = myTask(q);
        if (dt == null) {
            return fail("任务不存在或已办理");
        }
        JsonObject doc = dt[0];
        JsonObject task = dt[1];
        JsonObject act = act(doc, s(task, "elementId"));
        boolean read = s(task, "type").equals("read");
        boolean main = !read && b(task, "claimed") && !b(task, "sub");
        switch (call) {
            case "claimTask":
                if (read || b(task, "claimed")) {
                    return fail(read ? "阅件无需签收" : "任务已签收");
                }
                task.addProperty("claimed", true);
                for (JsonObject t : objs(arr(doc, "tasks"))) {
                    if (t != task && i(t, "group") == i(task, "group") && !b(t, "claimed")) {
                        arr(doc, "tasks").remove(t);
                    }
                }
                return ok(null);
            case "updateReadTask":
                if (!read) {
                    return fail("该任务不是阅件");
                }
                done(doc, act, task, q, "已阅");
                return ok(null);
            case "getNextActivities":
                JsonArray list = new JsonArray();
                next(doc, act).forEach(n -> list.add(activityJson(n)));
                return ok(list);
            case "getDefaultHandler4NextActivity":
                List<JsonObject> nexts = next(doc, act);
                JsonObject n = nexts.size() == 1 ? nexts.get(0) : null;
                JsonObject handler = n == null || b(n, "isEndActivity") ? null : srv.personNode(i(n, "defaultHandler"));
                if (handler == null) {
                    return ok(obj("receiver", null, "nextActivity", null));
                }
                JsonArray receiver = new JsonArray();
                receiver.add(handler);
                return ok(obj("receiver", receiver, "nextActivity", obj("name", s(n, "name")),
                        "elementId", s(n, "elementId"), "participation", activityJson(n).get("participation"),
                        "nextActivityName", s(n, "name"), "canPeriodicAgent", b(n, "canPeriodicAgent")));
            case "getFallbackOptions":
                if (!act.has("fallbackSet")) {
                    return ok(obj("fallbackOptions", new JsonArray()));
                }
                return ok(obj("fallbackSet", fallbackSet(act), "fallbackOptions",
                        fallbackSet(act).equalsIgnoreCase("notAllow") ? new JsonArray() : fallbackOptions(doc, act)));
            case "taskFinish":
                return finish(doc, act, task, q);
            default:
                break;
        }
        if (!main) {
            return fail(read ? "阅件请点击阅件" : b(task, "sub") ? "请点击办理完毕" : "请先签收");
        }
        switch (call) {
            case "processRun":
                return run(doc, act, task, q);
            case "processAutoToOwner":
            case "processAutoToActivityHandler":
                boolean toOwner = call.equals("processAutoToOwner");
                JsonObject target = firstNonEnd(doc, act);
                int prev = q.num("previousActivityId") > 0 ? q.num("previousActivityId") : i(act, "previousActivityId");
                int to = toOwner ? (i(act, "canAutoToOwner") == 1 ? i(doc, "ownerId") : 0) : lastHandler(doc, String.valueOf(prev));
                if (target == null || to == 0) {
                    return fail(toOwner ? "当前环节不能自动转交拥有者" : "未找到该环节的办理人");
                }
                applyEdits(doc, act, q);
                done(doc, act, task, q, "提交至" + s(target, "name"));
                addTask(doc, to, target, true, srv.newId(), q, act, toOwner ? "1" : "0");
                return ok(null);
            case "processComplete":
                if (next(doc, act).stream().noneMatch(x -> b(x, "isEndActivity"))) {
                    return fail("当前环节不能办结");
                }
                applyEdits(doc, act, q);
                done(doc, act, task, q, "办结");
                doc.add("tasks", new JsonArray());
                doc.addProperty("status", "done");
                return ok(null);
            case "fallBack":
                return fallBack(doc, act, q);
            default:
                return fail("未知请求：" + call);
        }
    }

    /** processRun: the chosen next activity gets tasks for the chosen receivers, per transactType. */
    private JsonObject run(JsonObject doc, JsonObject act, JsonObject task, OaServer.Req q) {
        JsonObject target = act(doc, q.str("elementId"));
        if (target == null || b(target, "isEndActivity") || !next(doc, act).contains(target)) {
            return fail("请选择下一环节");
        }
        String json = !q.str("receivers").isEmpty() ? q.str("receivers")
                : !q.str("recOrgans").isEmpty() ? q.str("recOrgans") : q.str("recRoles");
        List<Integer> users = srv.receivers(json);
        if (users.isEmpty()) {
            return fail("请选择办理人");
        }
        applyEdits(doc, act, q);
        done(doc, act, task, q, "提交至" + s(target, "name"));
        String transact = q.str("transactType");
        int group = srv.newId();
        boolean read = s(target, "taskType").equals("read");
        if (read || users.size() == 1 || !(transact.equals("serial") || transact.equals("parallel"))) {
            for (int uid : users) {
                addTask(doc, uid, target, read || users.size() == 1, group, q, act, "0");
            }
        } else {
            for (int k = 0; k < (transact.equals("serial") ? 1 : users.size()); k++) {
                JsonObject t = addTask(doc, users.get(k), target, true, group, q, act, "0");
                t.addProperty("sub", true);
                t.addProperty("returnTo", q.me());
                if (transact.equals("serial")) {
                    users.subList(1, users.size()).forEach(arr(t, "queue")::add);
                }
            }
        }
        return ok(null);
    }

    /** taskFinish: a countersign part ends; the next in a serial queue follows, the last returns it. */
    private JsonObject finish(JsonObject doc, JsonObject act, JsonObject task, OaServer.Req q) {
        if (!b(task, "sub") || !b(task, "claimed")) {
            return fail("当前任务不能办理完毕");
        }
        applyEdits(doc, act, q);
        done(doc, act, task, q, "办理完毕");
        JsonArray queue = arr(task, "queue");
        if (queue.size() > 0) {
            JsonObject t = addTask(doc, queue.get(0).getAsInt(), act, true, i(task, "group"), q, act, "0");
            t.addProperty("sub", true);
            t.addProperty("returnTo", i(task, "returnTo"));
            for (int k = 1; k < queue.size(); k++) {
                arr(t, "queue").add(queue.get(k));
            }
        } else if (find(arr(doc, "tasks"), "group", s(task, "group")) == null) {
            addTask(doc, i(task, "returnTo"), act, true, srv.newId(), q, act, "0");
        }
        return ok(null);
    }

    private JsonObject fallBack(JsonObject doc, JsonObject act, OaServer.Req q) {
        if (fallbackSet(act).equalsIgnoreCase("notAllow")) {
            return fail("当前活动不允许退回");
        }
        JsonArray options = fallbackOptions(doc, act);
        JsonObject to = q.str("actinstId").isEmpty() ? (options.size() > 0 ? options.get(0).getAsJsonObject() : null)
                : find(options, "activityInstId", q.str("actinstId"));
        if (to == null) {
            return fail("没有可退回的环节");
        }
        JsonObject target = act(doc, s(to, "elementId"));
        history(doc, act, q, "退回至" + s(target, "name") + "：" + q.str("backReason"));
        doc.add("tasks", new JsonArray());
        addTask(doc, i(to, "userId"), target, true, srv.newId(), q, act, "0");
        return ok(null);
    }

    /** Earlier deal steps of the document, latest first, one per activity ("beforeStep": the latest). */
    private JsonArray fallbackOptions(JsonObject doc, JsonObject act) {
        JsonArray options = new JsonArray();
        List<JsonObject> history = objs(arr(doc, "history"));
        Set<String> seen = new LinkedHashSet<>();
        seen.add(s(act, "elementId"));
        for (int k = history.size() - 1; k >= 0; k--) {
            JsonObject h = history.get(k);
            JsonObject a = act(doc, s(h, "elementId"));
            if (a != null && !s(a, "taskType").equals("read") && seen.add(s(h, "elementId"))) {
                options.add(obj("activityInstId", s(h, "activityInstId"), "elementId", s(h, "elementId"),
                        "activityName", s(a, "name") + "（" + s(h, "personName") + "）", "userId", i(h, "userId")));
            }
        }
        if (fallbackSet(act).equals("beforeStep") && options.size() > 1) {
            JsonArray latest = new JsonArray();
            latest.add(options.get(0));
            return latest;
        }
        return options;
    }

    private int lastHandler(JsonObject doc, String elementId) {
        int user = 0;
        for (JsonObject h : objs(arr(doc, "history"))) {
            if (s(h, "elementId").equals(elementId)) {
                user = i(h, "userId");
            }
        }
        return user;
    }

    private JsonObject addTask(JsonObject doc, int userId, JsonObject target, boolean claimed, int group,
                               OaServer.Req q, JsonObject from, String autoToOwner) {
        JsonObject t = obj("taskId", srv.newId(), "userId", userId, "elementId", s(target, "elementId"),
                "type", s(target, "taskType").equals("read") ? "read" : "deal", "claimed", claimed,
                "group", group, "sub", false, "returnTo", 0, "autoToOwner", autoToOwner,
                "arriveDate", now(), "duedate", b(target, "isLimit") ? q.str("date") : "",
                "prevName", s(from, "name"), "preAssignee", s(q.session.user, "personName"));
        arr(doc, "tasks").add(t);
        doc.addProperty("status", "running");
        return t;
    }

    /** Ends the user's task with a history entry; a document left with no task is done. */
    private void done(JsonObject doc, JsonObject act, JsonObject task, OaServer.Req q, String opinion) {
        history(doc, act, q, opinion);
        arr(doc, "tasks").remove(task);
        if (arr(doc, "tasks").size() == 0) {
            doc.addProperty("status", "done");
        }
    }

    private void history(JsonObject doc, JsonObject act, OaServer.Req q, String opinion) {
        arr(doc, "history").add(obj("activityInstId", String.valueOf(srv.newId()), "elementId", s(act, "elementId"),
                "activityName", s(act, "name"), "userId", q.me(), "personName", s(q.session.user, "personName"),
                "date", now(), "opinion", opinion));
    }

    /**
     * Stores the posted values of the fields the activity edits. A field's text is its elements'
     * shown values (option text for choices) through each element's format; an "append" field adds
     * "name：text（date）" as a new line. Document numbers raise the max numbers.
     */
    private void applyEdits(JsonObject doc, JsonObject act, OaServer.Req q) {
        JsonObject edit = obj(act, "edit");
        for (String fieldId : edit.keySet()) {
            JsonObject def = edit.getAsJsonObject(fieldId);
            StringBuilder text = new StringBuilder();
            boolean posted = false;
            for (JsonObject el : objs(arr(def, "elements"))) {
                String name = s(el, "name");
                String value = q.str(name);
                if (!value.isEmpty()) {
                    posted = true;
                    doc.addProperty(name, value);
                } else {
                    value = doc.has(name) ? s(doc, name) : s(el, "value");
                }
                JsonObject option = find(arr(el, "options"), "value", value);
                String format = el.has("format") ? s(el, "format") : "%s";
                text.append(value.isEmpty() ? "" : String.format(format, option == null ? value : s(option, "text")));
            }
            if (!posted) {
                continue;
            }
            String old = s(doc, fieldId);
            doc.addProperty(fieldId, !b(def, "append") ? text.toString()
                    : (old.isEmpty() ? "" : old + "\n") + s(q.session.user, "personName") + "：" + text + "（" + now() + "）");
        }
        bump("send", q.str("organGenerationWordId"), q.num("docNum"));
        bump("recv", q.str("docTypeId"), q.num("docNo"));
    }

    private void bump(String kind, String key, int number) {
        if (!db.has("docNums")) {
            db.add("docNums", new JsonObject());
        }
        JsonObject nums = db.getAsJsonObject("docNums");
        if (!nums.has(kind)) {
            nums.add(kind, new JsonObject());
        }
        if (!key.isEmpty() && number > i(nums.getAsJsonObject(kind), key)) {
            nums.getAsJsonObject(kind).addProperty(key, number);
        }
    }
}

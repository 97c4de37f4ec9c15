/*
 * Stand-in for the Jira Cloud server that 001_com talks to: a small HTTP server on this machine
 * that keeps users, groups, projects, components, issues, comments, attachments, issue links and
 * entity properties in memory and serves the REST paths that 001_com calls. It is not a Jira:
 * JQL is limited to key, project, parent, status and text "=" clauses (text also "~") joined by
 * AND, workflows have the two statuses "To Do" and "Done", and the site has a small fixed set of
 * custom fields, one of each shape. Stored documents are rendered as wiki markup on v2 reads.
 */
package jira.standin;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.JsonParser;
import com.atlassian.adf.wiki.WikiMarkupTransformer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class JiraStandIn implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(10000);

    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> projects = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> components = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> issues = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    private final Map<String, byte[]> attachmentContent = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> links = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> properties = new LinkedHashMap<>();
    private final Map<String, Integer> issueNumbers = new LinkedHashMap<>();
    private final Map<String, List<String>> roles = new LinkedHashMap<>();
    private final List<Map<String, Object>> notificationSchemes = new ArrayList<>(List.of(map("id", 10000, "name", "Default Notification Scheme")));
    private final String myself;

    /** Renders stored documents as wiki markup, as the site does on its v2 reads. */
    private final WikiMarkupTransformer wiki = WikiMarkupTransformer.using(new JsonParser() {
        @Override
        public String toJson(Map<String, ?> map) {
            try {
                return JSON.writeValueAsString(map);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public Map<String, ?> fromJson(String json) {
            try {
                return castMap(JSON.readValue(json, Map.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    });

    private JiraStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        myself = addUser("Admin").get("accountId").toString();
        defineRoutes();
        server.start();
    }

    /**
     * Starts a server on this machine, on the port that the setting {@code jira.standin.port}
     * names, or on a free port when it is not set.
     */
    public static JiraStandIn start() throws IOException {
        return new JiraStandIn(Integer.getInteger("jira.standin.port", 0));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The account that the requests are made as. */
    public String myselfAccountId() {
        return myself;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ----- data set up by the site's administrator -----

    public synchronized Map<String, Object> addUser(String displayName) {
        String accountId = "acc-" + ids.incrementAndGet();
        Map<String, Object> user = map("accountId", accountId, "accountType", "atlassian", "displayName", displayName,
            "active", true, "emailAddress", displayName.toLowerCase().replace(' ', '.') + "@example.com",
            "self", "/rest/api/2/user?accountId=" + accountId, "timeZone", "UTC", "locale", "en_US");
        users.put(accountId, user);
        roles.put(accountId, List.of("jira-software"));
        return user;
    }

    public synchronized void addGroup(String name, String... accountIds) {
        groups.put(name, new ArrayList<>(List.of(accountIds)));
    }

    /** Adds a notification scheme and returns its id. */
    public synchronized long addNotificationScheme(String name) {
        long id = ids.incrementAndGet();
        notificationSchemes.add(map("id", id, "name", name));
        return id;
    }

    /** Attaches a file to an issue and returns the attachment's id. */
    public synchronized String addAttachment(String issueKey, String filename, String mimeType, byte[] content) {
        String id = next();
        attachmentContent.put(id, content);
        attachmentsOf(issue(issueKey)).add(map("id", id, "filename", filename, "mimeType", mimeType,
            "size", String.valueOf(content.length), "author", users.get(myself),
            "content", "/rest/api/2/attachment/content/" + id, "self", "/rest/api/2/attachment/" + id));
        return id;
    }

    // ----- routing -----

    private record Request(Matcher path, Map<String, String> query, Object body) {
        String param(int group) {
            return path.group(group);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            return body instanceof Map<?, ?> map ? (Map<String, Object>) map : new LinkedHashMap<>();
        }
    }

    private record Response(int status, Object body) {
    }

    @FunctionalInterface
    private interface Handler {
        Response handle(Request request);
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (NotFound e) {
            response = errors(404, e.getMessage());
        } catch (RuntimeException e) {
            response = errors(400, String.valueOf(e.getMessage()));
        }
        byte[] bytes = response.body() == null ? new byte[0]
            : response.body() instanceof byte[] raw ? raw : JSON.writeValueAsBytes(response.body());
        exchange.getResponseHeaders().add("Content-Type", response.body() instanceof byte[] ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(response.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Response dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq == -1 ? pair : pair.substring(0, eq)), eq == -1 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        Object body;
        try {
            body = raw.length == 0 ? null : JSON.readValue(raw, Object.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("The request body is not valid JSON.");
        }
        for (Route route : routes) {
            Matcher matcher = route.path().matcher(path);
            if (route.method().equalsIgnoreCase(exchange.getRequestMethod()) && matcher.matches()) {
                return route.handler().handle(new Request(matcher, query, body));
            }
        }
        throw new NotFound("No REST resource " + exchange.getRequestMethod() + " " + path);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static Response ok(Object body) {
        return new Response(200, body);
    }

    private static Response noContent() {
        return new Response(204, null);
    }

    private static Response errors(int status, String message) {
        return new Response(status, map("errorMessages", List.of(message), "errors", Map.of()));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private String next() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static Map<String, Object> page(List<?> values, Map<String, String> query) {
        int startAt = Integer.parseInt(query.getOrDefault("startAt", "0"));
        int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "50"));
        List<?> slice = values.subList(Math.min(startAt, values.size()), Math.min(startAt + maxResults, values.size()));
        return map("values", slice, "startAt", startAt, "maxResults", maxResults, "total", values.size(),
            "isLast", startAt + slice.size() >= values.size());
    }

    // ----- lookups -----

    private Map<String, Object> user(String accountId) {
        Map<String, Object> user = users.get(accountId);
        if (user == null) {
            throw new NotFound("Specified user does not exist or you do not have required permissions");
        }
        return user;
    }

    private Map<String, Object> project(String idOrKey) {
        return projects.values().stream()
            .filter(p -> idOrKey.equals(p.get("id")) || idOrKey.equals(p.get("key")))
            .findFirst()
            .orElseThrow(() -> new NotFound("No project could be found with key '" + idOrKey + "'."));
    }

    private Map<String, Object> component(String id) {
        Map<String, Object> component = components.get(id);
        if (component == null) {
            throw new NotFound("The component with id " + id + " does not exist.");
        }
        return component;
    }

    private Map<String, Object> issue(String idOrKey) {
        return issues.values().stream()
            .filter(i -> idOrKey.equals(i.get("id")) || idOrKey.equals(i.get("key")))
            .findFirst()
            .orElseThrow(() -> new NotFound("Issue does not exist or you do not have permission to see it."));
    }

    private Map<String, Object> comment(String id) {
        return comments.values().stream().flatMap(List::stream).filter(c -> id.equals(c.get("id"))).findFirst()
            .orElseThrow(() -> new NotFound("The comment with id " + id + " does not exist."));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Map<String, Object> issue) {
        return (Map<String, Object>) issue.get("fields");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> attachmentsOf(Map<String, Object> issue) {
        return (List<Map<String, Object>>) fields(issue).computeIfAbsent("attachment", k -> new ArrayList<>());
    }

    private Map<String, Object> projectView(Map<String, Object> project) {
        Map<String, Object> view = new LinkedHashMap<>(project);
        view.put("lead", users.get(project.get("leadAccountId")));
        view.put("components", components.values().stream()
            .filter(c -> project.get("id").equals(String.valueOf(c.get("projectId")))).map(this::componentView).toList());
        view.put("issueTypes", ISSUE_TYPES);
        if (CATEGORY.get("id").equals(String.valueOf(project.get("categoryId")))) {
            view.put("projectCategory", CATEGORY);
        }
        return view;
    }

    /** A component belongs to its project by id, so it shows the project's key of now. */
    private Map<String, Object> componentView(Map<String, Object> component) {
        Map<String, Object> view = new LinkedHashMap<>(component);
        view.put("project", project(String.valueOf(component.get("projectId"))).get("key"));
        return view;
    }

    private Map<String, Object> userView(String accountId, String expand) {
        Map<String, Object> view = new LinkedHashMap<>(user(accountId));
        if (Objects.toString(expand, "").contains("applicationRoles")) {
            List<Map<String, Object>> items = roles.get(accountId).stream().map(APPLICATION_ROLES::get).toList();
            view.put("applicationRoles", map("size", items.size(), "items", items));
        }
        if (Objects.toString(expand, "").contains("groups")) {
            List<Map<String, Object>> items = groupsOf(accountId);
            view.put("groups", map("size", items.size(), "items", items));
        }
        return view;
    }

    private List<Map<String, Object>> groupsOf(String accountId) {
        return groups.entrySet().stream().filter(g -> g.getValue().contains(accountId)).map(g -> groupView(g.getKey())).toList();
    }

    private static final Map<String, Map<String, Object>> APPLICATION_ROLES = Map.of(
        "jira-software", map("key", "jira-software", "name", "Jira Software"));

    /** The site's one project category. */
    private static final Map<String, Object> CATEGORY = map("id", "10000", "name", "General", "self", "/rest/api/2/projectCategory/10000");

    private static final List<Map<String, Object>> ISSUE_TYPES = List.of(
        map("id", "1", "name", "Task", "subtask", false, "hierarchyLevel", 0),
        map("id", "2", "name", "Bug", "subtask", false, "hierarchyLevel", 0),
        map("id", "3", "name", "Sub-task", "subtask", true, "hierarchyLevel", -1),
        map("id", "4", "name", "Epic", "subtask", false, "hierarchyLevel", 1));

    private static final List<Map<String, Object>> TRANSITIONS = List.of(
        map("id", "11", "name", "To Do", "isAvailable", true, "to", map("id", "1", "name", "To Do")),
        map("id", "31", "name", "Done", "isAvailable", true, "to", map("id", "3", "name", "Done")));

    private static final List<Map<String, Object>> LINK_TYPES = List.of(
        map("id", "1", "name", "Blocks", "inward", "is blocked by", "outward", "blocks"),
        map("id", "2", "name", "Relates", "inward", "relates to", "outward", "relates to"));

    /** The site's fields, system and custom, with their names, schema and allowed values. */
    private static final Map<String, Map<String, Object>> FIELDS = new LinkedHashMap<>();

    static {
        for (String[] f : new String[][] {{"summary", "Summary", "string"}, {"description", "Description", "string"},
            {"environment", "Environment", "string"}, {"labels", "Labels", "array", "string"}, {"assignee", "Assignee", "user"},
            {"reporter", "Reporter", "user"}, {"creator", "Creator", "user"}, {"components", "Components", "array", "component"},
            {"duedate", "Due date", "date"}, {"priority", "Priority", "priority"}, {"status", "Status", "status"},
            {"issuetype", "Issue Type", "issuetype"}, {"project", "Project", "project"}, {"created", "Created", "datetime"},
            {"updated", "Updated", "datetime"}, {"parent", "Parent", "issuelink"}, {"subtasks", "Sub-tasks", "array", "issuelinks"},
            {"issuelinks", "Linked Issues", "array", "issuelinks"}, {"attachment", "Attachment", "array", "attachment"},
            {"timetracking", "Time tracking", "timetracking"}, {"timeestimate", "Remaining Estimate", "number"},
            {"timeoriginalestimate", "Original Estimate", "number"}}) {
            field(f[0], f[1], map("type", f[2], "system", f[0]), f.length > 3 ? f[3] : null, null);
        }
        custom("10001", "Short text", "string", null, "textfield", null);
        custom("10002", "Notes", "string", null, "textarea", null);
        custom("10003", "Story points", "number", null, "float", null);
        custom("10004", "Start date", "date", null, "datepicker", null);
        custom("10005", "Severity", "option", null, "select", options("10101", "High", "10102", "Low"));
        custom("10006", "Platforms", "array", "option", "multiselect", options("10103", "Web", "10104", "Mobile", "10105", "Desktop"));
        custom("10007", "Area", "option-with-child", null, "cascadingselect", List.of(
            map("id", "10106", "value", "Backend", "children", options("10107", "API", "10108", "Database")),
            map("id", "10109", "value", "Frontend", "children", options("10110", "Web"))));
        custom("10008", "Tags", "array", "string", "labels", null);
        custom("10009", "Reviewer", "user", null, "userpicker", null);
    }

    private static void custom(String id, String name, String type, String items, String custom, List<Map<String, Object>> allowed) {
        field("customfield_" + id, name, map("type", type, "custom", "com.atlassian.jira.plugin.system.customfieldtypes:" + custom,
            "customId", Long.valueOf(id)), items, allowed);
    }

    private static void field(String id, String name, Map<String, Object> schema, String items, List<Map<String, Object>> allowed) {
        if (items != null) {
            schema.put("items", items);
        }
        Map<String, Object> field = map("key", id, "fieldId", id, "name", name, "required", false, "schema", schema,
            "operations", List.of("set"));
        if (allowed != null) {
            field.put("allowedValues", allowed);
        }
        FIELDS.put(id, field);
    }

    private static List<Map<String, Object>> options(String... idsAndValues) {
        List<Map<String, Object>> options = new ArrayList<>();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            options.add(map("id", idsAndValues[i], "value", idsAndValues[i + 1]));
        }
        return options;
    }

    private static List<Map<String, Object>> customFields() {
        return FIELDS.values().stream().filter(f -> castMap(f.get("schema")).containsKey("custom")).toList();
    }

    /** The names, or the schema, of the site's fields among {@code ids}. */
    private static Map<String, Object> describe(Set<String> ids, String what) {
        Map<String, Object> result = new LinkedHashMap<>();
        ids.stream().filter(FIELDS::containsKey).forEach(id -> result.put(id, FIELDS.get(id).get(what)));
        return result;
    }

    /** A stored document reads as wiki markup; any other value as it is. */
    private Object render(Object value) {
        return value instanceof Map<?, ?> map && "doc".equals(map.get("type")) ? wiki.encode(Doc.parse(castMap(map))) : value;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
    }

    /** An issue as a parent, sub-task or link shows it: id, key and its summary, status and type. */
    private static Map<String, Object> issueRef(Map<String, Object> issue) {
        return map("id", issue.get("id"), "key", issue.get("key"), "self", issue.get("self"), "fields",
            map("summary", fields(issue).get("summary"), "status", fields(issue).get("status"), "issuetype", fields(issue).get("issuetype")));
    }

    private List<Map<String, Object>> childrenOf(Map<String, Object> parent) {
        return issues.values().stream()
            .filter(i -> fields(i).get("parent") != null && parent.get("key").equals(castMap(fields(i).get("parent")).get("key")))
            .toList();
    }

    private List<Map<String, Object>> subtasksOf(Map<String, Object> parent) {
        return childrenOf(parent).stream().filter(i -> Boolean.TRUE.equals(castMap(fields(i).get("issuetype")).get("subtask"))).toList();
    }

    /**
     * The issue as the v2 reads give it: documents as wiki markup, the parent and sub-tasks as
     * references, and the links as the issue sees them: a link made with this issue as its inward
     * issue shows the other issue as outward, and the other way round.
     */
    private Map<String, Object> issueView(Map<String, Object> issue) {
        Map<String, Object> view = new LinkedHashMap<>(issue);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields(issue).forEach((id, value) -> fields.put(id, render(value)));
        if (fields.get("parent") != null) {
            fields.put("parent", issueRef(issue(castMap(fields.get("parent")).get("key").toString())));
        }
        fields.put("subtasks", subtasksOf(issue).stream().map(JiraStandIn::issueRef).toList());
        List<Map<String, Object>> issueLinks = new ArrayList<>();
        for (Map<String, Object> link : links.values()) {
            if (issue.get("key").equals(castMap(link.get("inwardIssue")).get("key"))) {
                issueLinks.add(map("id", link.get("id"), "type", link.get("type"), "outwardIssue", link.get("outwardIssue")));
            } else if (issue.get("key").equals(castMap(link.get("outwardIssue")).get("key"))) {
                issueLinks.add(map("id", link.get("id"), "type", link.get("type"), "inwardIssue", link.get("inwardIssue")));
            }
        }
        fields.put("issuelinks", issueLinks);
        view.put("fields", fields);
        // The names, schema and transitions are always included here; Jira adds them only when the
        // expand parameter asks for them.
        view.put("names", describe(fields.keySet(), "name"));
        view.put("schema", describe(fields.keySet(), "schema"));
        view.put("transitions", TRANSITIONS);
        return view;
    }

    private Map<String, Object> properties(String entity) {
        return properties.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    // ----- the REST resources -----

    private void defineRoutes() {
        route("GET", "/rest/api/2/myself", r -> ok(userView(myself, r.query().get("expand"))));
        route("GET", "/rest/api/2/user", r -> ok(userView(r.query().get("accountId"), r.query().get("expand"))));
        route("GET", "/rest/api/2/user/groups", r -> ok(groupsOf(user(r.query().get("accountId")).get("accountId").toString())));
        route("GET", "/rest/api/3/group/bulk", r -> ok(page(groups.keySet().stream()
            .filter(name -> !r.query().containsKey("groupName") || name.equals(r.query().get("groupName")))
            .map(this::groupView).toList(), r.query())));
        route("GET", "/rest/api/2/group/member", r -> {
            List<String> members = groups.get(r.query().get("groupname"));
            if (members == null) {
                throw new NotFound("Group does not exist.");
            }
            return ok(page(members.stream().map(users::get).toList(), r.query()));
        });

        route("POST", "/rest/api/2/project", this::createProject);
        route("GET", "/rest/api/2/project/search", r -> ok(page(projects.values().stream().map(this::projectView).toList(), r.query())));
        route("GET", "/rest/api/2/projectCategory", r -> ok(List.of(CATEGORY)));
        route("GET", "/rest/api/2/project/{}/email", r -> ok(map("emailAddress", project(r.param(1)).getOrDefault("email", "jira@example.com"))));
        route("GET", "/rest/api/2/project/{}", r -> ok(projectView(project(r.param(1)))));
        route("PUT", "/rest/api/2/project/{}", r -> {
            Map<String, Object> project = project(r.param(1));
            String key = Objects.toString(r.json().get("key"), project.get("key").toString());
            Response refused = key.equals(project.get("key")) ? null : refuseKey(key);
            if (refused != null) {
                return refused;
            }
            r.json().forEach((k, v) -> {
                if (v != null) {
                    project.put(k, v);
                }
            });
            return ok(projectView(project));
        });
        // The project and its components are dropped at once, whereas Jira Cloud moves a deleted
        // project to its trash by default.
        route("DELETE", "/rest/api/2/project/{}", r -> {
            Map<String, Object> project = project(r.param(1));
            projects.values().remove(project);
            components.values().removeIf(c -> project.get("id").equals(String.valueOf(c.get("projectId"))));
            return noContent();
        });

        route("POST", "/rest/api/2/component", r -> {
            Map<String, Object> body = r.json();
            Map<String, Object> project = project(Objects.toString(body.get("project"), ""));
            String id = next();
            Map<String, Object> component = map("id", id, "self", "/rest/api/2/component/" + id,
                "project", project.get("key"), "projectId", Long.valueOf(project.get("id").toString()));
            component.put("assigneeType", "PROJECT_DEFAULT");
            updateComponent(component, body);
            components.put(id, component);
            return new Response(201, componentView(component));
        });
        route("GET", "/rest/api/2/component/{}", r -> ok(componentView(component(r.param(1)))));
        route("PUT", "/rest/api/2/component/{}", r -> ok(componentView(updateComponent(component(r.param(1)), r.json()))));
        route("DELETE", "/rest/api/2/component/{}", r -> {
            components.remove(component(r.param(1)).get("id"));
            return noContent();
        });

        // The project is only checked to exist, and the response lists the same issue types for
        // every project.
        route("GET", "/rest/api/2/issue/createmeta/{}/issuetypes", r -> {
            project(r.param(1));
            return ok(map("issueTypes", ISSUE_TYPES, "total", ISSUE_TYPES.size(), "startAt", 0, "maxResults", 50));
        });
        // The second path parameter is ignored, and only the custom fields are listed, whereas
        // Jira's list also holds system fields such as summary and issuetype.
        route("GET", "/rest/api/2/issue/createmeta/{}/issuetypes/{}", r -> {
            project(r.param(1));
            Map<String, Object> page = page(customFields(), r.query());
            page.put("fields", page.remove("values"));
            return ok(page);
        });
        route("POST", "/rest/api/3/issue", this::createIssue);
        // Only the custom fields are returned here, whereas Jira's edit metadata also holds system
        // fields such as summary.
        route("GET", "/rest/api/2/issue/{}/editmeta", r -> {
            issue(r.param(1));
            Map<String, Object> fields = new LinkedHashMap<>();
            customFields().forEach(f -> fields.put(f.get("key").toString(), f));
            return ok(map("fields", fields));
        });
        route("GET", "/rest/api/2/issue/{}/comment", r -> {
            List<Map<String, Object>> list = comments.getOrDefault(issue(r.param(1)).get("id"), List.of()).stream()
                .map(c -> {
                    Map<String, Object> view = new LinkedHashMap<>(c);
                    view.put("body", render(c.get("body")));
                    return view;
                }).toList();
            Map<String, Object> page = page(list, r.query());
            page.put("comments", page.remove("values"));
            return ok(page);
        });
        route("POST", "/rest/api/2/issue/{}/comment", r -> {
            return new Response(201, addComment(issue(r.param(1)), r.json().get("body")));
        });
        route("GET", "/rest/api/2/issue/{}", r -> ok(issueView(issue(r.param(1)))));
        route("PUT", "/rest/api/3/issue/{}", r -> {
            edit(issue(r.param(1)), r.json());
            return noContent();
        });
        route("DELETE", "/rest/api/2/issue/{}", r -> {
            Map<String, Object> issue = issue(r.param(1));
            List<Map<String, Object>> subtasks = subtasksOf(issue);
            if (!subtasks.isEmpty() && !"true".equals(r.query().get("deleteSubtasks"))) {
                throw new IllegalArgumentException("The issue has sub-tasks; delete them with it by setting deleteSubtasks.");
            }
            subtasks.forEach(this::deleteIssue);
            deleteIssue(issue);
            return noContent();
        });
        // Either transition is accepted from any status, whereas Jira offers only the transitions
        // that the workflow allows from the issue's current status.
        route("POST", "/rest/api/3/issue/{}/transitions", r -> {
            Map<String, Object> issue = issue(r.param(1));
            Object id = ((Map<?, ?>) r.json().getOrDefault("transition", Map.of())).get("id");
            Map<String, Object> transition = TRANSITIONS.stream().filter(t -> t.get("id").equals(String.valueOf(id))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Transition id '" + id + "' is not valid for this issue."));
            edit(issue, r.json());
            fields(issue).put("status", transition.get("to"));
            return noContent();
        });
        route("POST", "/rest/api/2/search/jql", r -> {
            List<Map<String, Object>> found = search(Objects.toString(r.json().get("jql"), ""));
            int maxResults = r.json().get("maxResults") instanceof Number n ? n.intValue() : 50;
            // The page token here is just the next start index written as text; in Jira, the token
            // is opaque.
            int startAt = r.json().get("nextPageToken") != null ? Integer.parseInt(r.json().get("nextPageToken").toString()) : 0;
            List<Map<String, Object>> views = found.subList(Math.min(startAt, found.size()), Math.min(startAt + maxResults, found.size()))
                .stream().map(this::issueView).toList();
            Set<String> ids = new java.util.LinkedHashSet<>();
            views.forEach(view -> ids.addAll(castMap(view.get("fields")).keySet()));
            // The names and schema are always sent here; Jira sends them only when the request
            // asks for them.
            Map<String, Object> page = map("issues", views, "names", describe(ids, "name"), "schema", describe(ids, "schema"));
            if (startAt + maxResults < found.size()) {
                page.put("nextPageToken", String.valueOf(startAt + maxResults));
            }
            return ok(page);
        });
        // The count is the exact number of matching issues.
        route("POST", "/rest/api/2/search/approximate-count", r -> ok(map("count", search(Objects.toString(r.json().get("jql"), "")).size())));

        route("GET", "/rest/api/2/issueLinkType", r -> ok(map("issueLinkTypes", LINK_TYPES)));
        // Both issues must be given by key and the type by name; Jira also accepts ids, and a
        // type's inward or outward text. A comment in the body is ignored here, whereas Jira adds
        // it to the issue.
        route("POST", "/rest/api/2/issueLink", r -> {
            Map<String, Object> body = r.json();
            String id = next();
            Map<?, ?> inward = (Map<?, ?>) body.get("inwardIssue");
            Map<?, ?> outward = (Map<?, ?>) body.get("outwardIssue");
            issue(inward.get("key").toString());
            issue(outward.get("key").toString());
            Object typeName = ((Map<?, ?>) body.get("type")).get("name");
            Map<String, Object> type = LINK_TYPES.stream().filter(t -> t.get("name").equals(typeName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No issue link type with name '" + typeName + "' found."));
            links.put(id, map("id", id, "type", type, "inwardIssue", map("key", inward.get("key")), "outwardIssue", map("key", outward.get("key"))));
            return new Response(201, null);
        });
        route("DELETE", "/rest/api/2/issueLink/{}", r -> {
            if (links.remove(r.param(1)) == null) {
                throw new NotFound("No issue link with id '" + r.param(1) + "' exists.");
            }
            return noContent();
        });

        // The stored bytes are sent with status 200 and application/octet-stream; Jira answers
        // this request with a redirect to the file by default.
        route("GET", "/rest/api/2/attachment/content/{}", r -> {
            byte[] content = attachmentContent.get(r.param(1));
            if (content == null) {
                throw new NotFound("The attachment does not exist.");
            }
            return ok(content);
        });
        route("DELETE", "/rest/api/2/attachment/{}", r -> {
            if (attachmentContent.remove(r.param(1)) == null) {
                throw new NotFound("The attachment does not exist.");
            }
            issues.values().forEach(issue -> attachmentsOf(issue).removeIf(a -> r.param(1).equals(a.get("id"))));
            return noContent();
        });

        // Each site starts with one scheme of each kind and one project category; notification
        // schemes come in pages.
        route("GET", "/rest/api/2/issuesecurityschemes", r -> ok(map("issueSecuritySchemes", List.of(map("id", 10000, "name", "Default Security Scheme")))));
        route("GET", "/rest/api/2/notificationscheme", r -> ok(page(notificationSchemes, r.query())));
        route("GET", "/rest/api/2/permissionscheme", r -> ok(map("permissionSchemes", List.of(map("id", 10000, "name", "Default Permission Scheme")))));

        propertyRoutes("/rest/api/3/issue/{}/properties", r -> "issue:" + issue(r.param(1)).get("id"));
        propertyRoutes("/rest/api/3/project/{}/properties", r -> "project:" + project(r.param(1)).get("id"));
        propertyRoutes("/rest/api/3/comment/{}/properties", r -> "comment:" + comment(r.param(1)).get("id"));
        propertyRoutes("/rest/api/3/user/properties", r -> "user:" + user(r.query().get("accountId")).get("accountId"));
    }

    private Map<String, Object> groupView(String name) {
        // The group id here is derived from the name's hash code, whereas Jira's group ids are
        // UUIDs.
        return map("name", name, "groupId", "group-" + Math.abs(name.hashCode()), "self", "/rest/api/2/group?groupname=" + name);
    }

    private interface Entity {
        String of(Request request);
    }

    /**
     * The list, read, write and delete resources of an entity's properties; the property key is
     * the last path segment.
     */
    private void propertyRoutes(String base, Entity entity) {
        int keyGroup = base.split("\\{}", -1).length;
        route("GET", base, r -> ok(map("keys", properties(entity.of(r)).keySet().stream()
            .map(key -> map("key", key, "self", base + "/" + key)).toList())));
        route("GET", base + "/{}", r -> {
            Object value = properties(entity.of(r)).get(r.param(keyGroup));
            if (value == null) {
                throw new NotFound("The property '" + r.param(keyGroup) + "' does not exist.");
            }
            return ok(map("key", r.param(keyGroup), "value", value));
        });
        // Any JSON body is stored, of any size, whereas Jira refuses a property value longer than
        // 32768 characters.
        route("PUT", base + "/{}", r -> {
            if (r.body() == null) {
                throw new IllegalArgumentException("The property value must be JSON.");
            }
            boolean created = properties(entity.of(r)).put(r.param(keyGroup), r.body()) == null;
            return new Response(created ? 201 : 200, null);
        });
        route("DELETE", base + "/{}", r -> {
            if (properties(entity.of(r)).remove(r.param(keyGroup)) == null) {
                throw new NotFound("The property '" + r.param(keyGroup) + "' does not exist.");
            }
            return noContent();
        });
    }

    /**
     * Only the key and, if given, the lead are checked; Jira also requires a name and a project
     * type key.
     */
    private Response createProject(Request r) {
        Map<String, Object> body = r.json();
        String key = Objects.toString(body.get("key"), "");
        Response refused = refuseKey(key);
        if (refused != null) {
            return refused;
        }
        if (body.get("leadAccountId") != null && !users.containsKey(body.get("leadAccountId").toString())) {
            return new Response(400, map("errorMessages", List.of(), "errors", Map.of("projectLead", "The project lead specified does not exist.")));
        }
        String id = next();
        Map<String, Object> project = new LinkedHashMap<>(body);
        project.put("id", id);
        project.put("self", "/rest/api/2/project/" + id);
        project.putIfAbsent("assigneeType", "UNASSIGNED");
        project.putIfAbsent("style", "classic");
        projects.put(id, project);
        return new Response(201, map("id", Long.valueOf(id), "key", key, "self", project.get("self")));
    }

    /** The refusal of a project key that is malformed or held by a project; null for a free key. */
    private Response refuseKey(String key) {
        if (!key.matches("[A-Z][A-Z0-9]{1,9}")) {
            return new Response(400, map("errorMessages", List.of(), "errors",
                Map.of("projectKey", "Project keys must start with an uppercase letter, followed by one or more uppercase alphanumeric characters.")));
        }
        if (projects.values().stream().anyMatch(p -> key.equals(p.get("key")))) {
            return new Response(400, map("errorMessages", List.of(), "errors", Map.of("projectKey", "Project '" + key + "' uses this project key.")));
        }
        return null;
    }

    private Map<String, Object> updateComponent(Map<String, Object> component, Map<String, Object> body) {
        for (String field : List.of("name", "description", "assigneeType")) {
            if (body.get(field) != null) {
                component.put(field, body.get(field));
            }
        }
        if (body.get("leadAccountId") != null) {
            component.put("lead", user(body.get("leadAccountId").toString()));
        }
        return component;
    }

    private Response createIssue(Request r) {
        Map<String, Object> fields = new LinkedHashMap<>(r.json().containsKey("fields") ? castMap(r.json().get("fields")) : Map.of());
        Map<String, Object> project = project(Objects.toString(castMap(fields.getOrDefault("project", Map.of())).get("key"), ""));
        Object typeName = castMap(fields.getOrDefault("issuetype", Map.of())).get("name");
        Map<String, Object> type = ISSUE_TYPES.stream().filter(t -> t.get("name").equals(typeName)).findFirst().orElse(null);
        if (type == null || fields.get("summary") == null) {
            Map<String, String> errors = new LinkedHashMap<>();
            if (type == null) {
                errors.put("issuetype", "Specify a valid issue type");
            }
            if (fields.get("summary") == null) {
                errors.put("summary", "You must specify a summary of the issue.");
            }
            return new Response(400, map("errorMessages", List.of(), "errors", errors));
        }
        String id = next();
        String key = project.get("key") + "-" + issueNumbers.merge(project.get("id").toString(), 1, Integer::sum);
        String created = now();
        Map<String, Object> issue = map("id", id, "key", key, "self", "/rest/api/2/issue/" + id, "fields", map(
            "project", map("id", project.get("id"), "key", project.get("key"), "name", project.get("name")),
            "issuetype", type, "status", TRANSITIONS.get(0).get("to"), "reporter", users.get(myself),
            "creator", users.get(myself), "labels", new ArrayList<>(), "created", created));
        Map<String, Object> given = new LinkedHashMap<>(fields);
        given.remove("project");
        given.remove("issuetype");
        edit(issue, map("fields", given, "update", r.json().get("update")));
        issues.put(id, issue);
        return new Response(201, map("id", id, "key", key, "self", issue.get("self")));
    }

    private Map<String, Object> addComment(Map<String, Object> issue, Object body) {
        String id = next();
        String created = now();
        Map<String, Object> comment = map("id", id, "self", "/rest/api/2/issue/" + issue.get("id") + "/comment/" + id,
            "body", body, "author", users.get(myself), "created", created, "updated", created);
        comments.computeIfAbsent(issue.get("id").toString(), k -> new ArrayList<>()).add(comment);
        fields(issue).put("updated", created);
        return comment;
    }

    /** Deletes the issue with its comments, properties and links. */
    private void deleteIssue(Map<String, Object> issue) {
        issues.remove(issue.get("id"));
        comments.remove(issue.get("id"));
        properties.remove("issue:" + issue.get("id"));
        links.values().removeIf(link -> issue.get("key").equals(castMap(link.get("inwardIssue")).get("key"))
            || issue.get("key").equals(castMap(link.get("outwardIssue")).get("key")));
    }

    /**
     * Applies an edit's fields, then its update operations (add, remove and set on lists; add on
     * comment), as create, edit and transition do. Values are resolved first: people, components,
     * options and the parent to what the site holds, estimates to seconds. The issue's fields are
     * replaced only when every value was accepted.
     */
    @SuppressWarnings("unchecked")
    private void edit(Map<String, Object> issue, Map<String, Object> body) {
        Map<String, Object> project = project(castMap(fields(issue).get("project")).get("id").toString());
        Map<String, Object> fields = new LinkedHashMap<>(fields(issue));
        List<Object> newComments = new ArrayList<>();
        if (body.get("fields") != null) {
            castMap(body.get("fields")).forEach((id, value) -> {
                if (id.equals("timetracking")) {
                    timetracking(fields, castMap(value));
                } else {
                    fields.put(id, resolve(id, value, project));
                }
            });
        }
        Map<String, Object> update = body.get("update") != null ? castMap(body.get("update")) : Map.of();
        update.forEach((field, operations) -> {
            List<Object> values = new ArrayList<>(fields.get(field) instanceof List<?> list ? list : List.of());
            for (Object operation : (List<Object>) operations) {
                castMap(operation).forEach((verb, value) -> {
                    switch (field.equals("comment") ? "comment " + verb : verb) {
                        case "comment add" -> newComments.add(castMap(value).get("body"));
                        case "add" -> values.add(resolveItem(field, value, project));
                        case "remove" -> values.remove(resolveItem(field, value, project));
                        case "set" -> {
                            values.clear();
                            for (Object item : value instanceof List<?> list ? list : List.of(value)) {
                                values.add(resolveItem(field, item, project));
                            }
                        }
                        default -> throw new IllegalArgumentException("Unknown update operation '" + verb + "' on " + field + ".");
                    }
                });
            }
            if (!field.equals("comment")) {
                fields.put(field, values);
            }
        });
        fields.put("updated", now());
        issue.put("fields", fields);
        newComments.forEach(comment -> addComment(issue, comment));
    }

    private Object resolve(String id, Object value, Map<String, Object> project) {
        Map<String, Object> field = FIELDS.get(id);
        if (value == null || field == null || !"array".equals(castMap(field.get("schema")).get("type"))) {
            return resolveItem(id, value, project);
        }
        if (!(value instanceof List<?> list)) {
            throw new IllegalArgumentException("Field '" + id + "' takes a list of values.");
        }
        return list.stream().map(item -> resolveItem(id, item, project)).collect(Collectors.toList());
    }

    /** One value of a field, or one item of a list field, as the site stores it. */
    @SuppressWarnings("unchecked")
    private Object resolveItem(String id, Object value, Map<String, Object> project) {
        Map<String, Object> field = FIELDS.get(id);
        // A field id that is not in FIELDS is stored as sent, whereas Jira refuses a field that is
        // unknown or not on the screen.
        if (value == null || field == null) {
            return value;
        }
        Map<String, Object> schema = castMap(field.get("schema"));
        Object type = "array".equals(schema.get("type")) ? schema.get("items") : schema.get("type");
        List<Map<String, Object>> allowed = (List<Map<String, Object>>) field.get("allowedValues");
        Map<String, Object> ref = value instanceof Map<?, ?> ? castMap(value) : Map.of();
        switch (String.valueOf(type)) {
            case "user" -> {
                Object accountId = ref.containsKey("accountId") ? ref.get("accountId") : ref.get("id");
                Map<String, Object> user = users.get(String.valueOf(accountId));
                if (user == null) {
                    throw new IllegalArgumentException("User '" + accountId + "' does not exist.");
                }
                return user;
            }
            case "component" -> {
                return components.values().stream()
                    .filter(c -> project.get("id").equals(String.valueOf(c.get("projectId"))))
                    .filter(c -> c.get("id").equals(String.valueOf(ref.get("id"))) || c.get("name").equals(ref.get("name")))
                    .findFirst().map(c -> map("id", c.get("id"), "name", c.get("name"), "self", c.get("self")))
                    .orElseThrow(() -> new IllegalArgumentException("Component '" + ref.getOrDefault("name", ref.get("id")) + "' is not valid."));
            }
            case "issuelink" -> {
                Map<String, Object> parent = issue(String.valueOf(ref.containsKey("key") ? ref.get("key") : ref.get("id")));
                return map("id", parent.get("id"), "key", parent.get("key"));
            }
            case "option" -> {
                return option(field, allowed, ref);
            }
            case "option-with-child" -> {
                Map<String, Object> chosen = option(field, allowed, ref);
                if (ref.get("child") != null) {
                    List<Map<String, Object>> children = (List<Map<String, Object>>) allowed.stream()
                        .filter(o -> o.get("id").equals(chosen.get("id"))).findFirst().orElseThrow().get("children");
                    chosen.put("child", option(field, children, castMap(ref.get("child"))));
                }
                return chosen;
            }
            default -> {
                return value;
            }
        }
    }

    private static Map<String, Object> option(Map<String, Object> field, List<Map<String, Object>> allowed, Map<String, Object> chosen) {
        return allowed.stream()
            .filter(o -> o.get("id").equals(String.valueOf(chosen.get("id"))) || o.get("value").equals(chosen.get("value")))
            .findFirst().map(o -> map("id", o.get("id"), "value", o.get("value")))
            .orElseThrow(() -> new IllegalArgumentException("Option value '" + chosen.getOrDefault("value", chosen.get("id"))
                + "' is not valid for field " + field.get("name") + "."));
    }

    private static final Pattern DURATION = Pattern.compile("\\s*(\\d+)\\s*([wdhm])");

    /** Sets the estimates, given as durations such as "1d 2h", and their seconds. */
    private static void timetracking(Map<String, Object> fields, Map<String, Object> given) {
        Map<String, Object> tracking = new LinkedHashMap<>(fields.get("timetracking") instanceof Map<?, ?> map ? castMap(map) : Map.of());
        given.forEach((k, v) -> {
            if (v != null) {
                tracking.put(k, v);
            }
        });
        if (tracking.get("originalEstimate") != null) {
            fields.put("timeoriginalestimate", seconds(tracking.get("originalEstimate").toString()));
            tracking.putIfAbsent("remainingEstimate", tracking.get("originalEstimate"));
        }
        if (tracking.get("remainingEstimate") != null) {
            fields.put("timeestimate", seconds(tracking.get("remainingEstimate").toString()));
        }
        fields.put("timetracking", tracking);
    }

    /** A duration in weeks, days, hours and minutes, with the site's 8-hour day and 5-day week. */
    private static long seconds(String duration) {
        Matcher matcher = DURATION.matcher(duration);
        long seconds = 0;
        int end = 0;
        while (matcher.lookingAt()) {
            long n = Long.parseLong(matcher.group(1));
            seconds += n * switch (matcher.group(2)) {
                // A week is counted as 5 × 8 × 3600 = 144000 seconds, so "1w 1d" gives 172800.
                // These factors are fixed here, whereas in Jira they come from the site's time
                // tracking settings, where 8 hours and 5 days are the defaults.
                case "w" -> 5 * 8 * 3600;
                case "d" -> 8 * 3600;
                case "h" -> 3600;
                default -> 60;
            };
            end = matcher.end();
            matcher.region(end, duration.length());
        }
        if (end == 0 || !duration.substring(end).isBlank()) {
            throw new IllegalArgumentException("The duration '" + duration + "' is not valid.");
        }
        return seconds;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static final Pattern CLAUSE = Pattern.compile(
        "\\s*(key|project|parent|status|text)\\s*(=|~)\\s*(?:\"([^\"]*)\"|([A-Za-z0-9-]+))\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Runs a query of "key = X", "project = X", "parent = X", "status = X" and "text = X" (or
     * "text ~ X") clauses joined by AND; text matches when every word of X stands, in any case,
     * among the words of the summary, description, environment and comments.
     */
    private List<Map<String, Object>> search(String jql) {
        List<Map<String, Object>> found = new ArrayList<>(issues.values());
        for (String clause : jql.isBlank() ? new String[0] : jql.split("(?i)\\s+AND\\s+")) {
            Matcher matcher = CLAUSE.matcher(clause);
            String field = matcher.matches() ? matcher.group(1).toLowerCase() : "";
            // "text = X" is accepted here, whereas in Jira the text field takes only the ~ and !~
            // operators.
            if (field.isEmpty() || (matcher.group(2).equals("~") && !field.equals("text"))) {
                throw new IllegalArgumentException("Error in the JQL Query: '" + clause.trim() + "' is not supported.");
            }
            String value = matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            found.removeIf(issue -> !switch (field) {
                case "key" -> value.equals(issue.get("key"));
                case "project" -> value.equals(castMap(fields(issue).get("project")).get("key"));
                case "parent" -> fields(issue).get("parent") != null && value.equals(castMap(fields(issue).get("parent")).get("key"));
                case "status" -> value.equalsIgnoreCase(String.valueOf(castMap(fields(issue).get("status")).get("name")));
                default -> words(searchText(issue)).containsAll(words(value));
            });
        }
        return found;
    }

    private String searchText(Map<String, Object> issue) {
        StringBuilder text = new StringBuilder();
        plainText(List.of(fields(issue).getOrDefault("summary", ""), fields(issue).getOrDefault("description", ""),
            fields(issue).getOrDefault("environment", "")), text);
        comments.getOrDefault(issue.get("id"), List.of()).forEach(comment -> plainText(comment.get("body"), text));
        return text.toString();
    }

    /** The text of a value: a string, or the text nodes of a document, not its structure. */
    private static void plainText(Object value, StringBuilder text) {
        if (value instanceof String string) {
            text.append(string).append(' ');
        } else if (value instanceof Map<?, ?> node) {
            plainText(node.get("type") == null || "text".equals(node.get("type")) ? node.get("text") : null, text);
            plainText(node.get("content"), text);
        } else if (value instanceof List<?> list) {
            list.forEach(item -> plainText(item, text));
        }
    }

    private static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toSet());
    }
}

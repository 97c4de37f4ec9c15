/*
 * Stand-in for the Jira Cloud server that 001_com talks to: a small HTTP server on this machine
 * that keeps users, groups, projects, components, issues, comments, attachments, issue links and
 * entity properties in memory and serves the REST paths that 001_com calls. It is not a Jira:
 * JQL is limited to key, project, status and text "=" clauses (text also "~") joined by AND, and
 * workflows have the two statuses "To Do" and "Done".
 */
package jira.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
    private final String myself;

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
            "self", "/rest/api/2/user?accountId=" + accountId);
        users.put(accountId, user);
        return user;
    }

    public synchronized void addGroup(String name, String... accountIds) {
        groups.put(name, new ArrayList<>(List.of(accountIds)));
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
        Object body = raw.length == 0 ? null : JSON.readValue(raw, Object.class);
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
        view.put("components", components.values().stream().filter(c -> project.get("key").equals(c.get("project"))).toList());
        view.put("issueTypes", ISSUE_TYPES);
        if (CATEGORY.get("id").equals(String.valueOf(project.get("categoryId")))) {
            view.put("projectCategory", CATEGORY);
        }
        return view;
    }

    /** The site's one project category. */
    private static final Map<String, Object> CATEGORY = map("id", "10000", "name", "General", "self", "/rest/api/2/projectCategory/10000");

    private static final List<Map<String, Object>> ISSUE_TYPES = List.of(
        map("id", "1", "name", "Task", "subtask", false), map("id", "2", "name", "Bug", "subtask", false),
        map("id", "3", "name", "Sub-task", "subtask", true));

    private static final List<Map<String, Object>> TRANSITIONS = List.of(
        map("id", "11", "name", "To Do", "isAvailable", true, "to", map("id", "1", "name", "To Do")),
        map("id", "31", "name", "Done", "isAvailable", true, "to", map("id", "3", "name", "Done")));

    private static final List<Map<String, Object>> LINK_TYPES = List.of(
        map("id", "1", "name", "Blocks", "inward", "is blocked by", "outward", "blocks"),
        map("id", "2", "name", "Relates", "inward", "relates to", "outward", "relates to"));

    /**
     * The issue's links as the issue sees them: a link made with this issue as its inward issue
     * shows the other issue as outward, and the other way round.
     */
    private Map<String, Object> issueView(Map<String, Object> issue) {
        Map<String, Object> view = new LinkedHashMap<>(issue);
        Map<String, Object> fields = new LinkedHashMap<>(fields(issue));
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
        view.put("names", Map.of("summary", "Summary", "description", "Description", "labels", "Labels"));
        view.put("schema", Map.of());
        view.put("transitions", TRANSITIONS);
        return view;
    }

    private Map<String, Object> properties(String entity) {
        return properties.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    // ----- the REST resources -----

    private void defineRoutes() {
        route("GET", "/rest/api/2/myself", r -> ok(user(myself)));
        route("GET", "/rest/api/2/user", r -> ok(user(r.query().get("accountId"))));
        route("GET", "/rest/api/2/user/groups", r -> {
            String accountId = user(r.query().get("accountId")).get("accountId").toString();
            return ok(groups.entrySet().stream().filter(g -> g.getValue().contains(accountId))
                .map(g -> groupView(g.getKey())).toList());
        });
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
            r.json().forEach((k, v) -> {
                if (v != null) {
                    project.put(k, v);
                }
            });
            return ok(projectView(project));
        });
        route("DELETE", "/rest/api/2/project/{}", r -> {
            projects.values().remove(project(r.param(1)));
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
            return new Response(201, component);
        });
        route("GET", "/rest/api/2/component/{}", r -> ok(component(r.param(1))));
        route("PUT", "/rest/api/2/component/{}", r -> ok(updateComponent(component(r.param(1)), r.json())));
        route("DELETE", "/rest/api/2/component/{}", r -> {
            components.remove(component(r.param(1)).get("id"));
            return noContent();
        });

        route("GET", "/rest/api/2/issue/createmeta/{}/issuetypes", r -> {
            project(r.param(1));
            return ok(map("issueTypes", ISSUE_TYPES, "total", ISSUE_TYPES.size(), "startAt", 0, "maxResults", 50));
        });
        route("GET", "/rest/api/2/issue/createmeta/{}/issuetypes/{}", r -> ok(map("fields", List.of(), "total", 0, "startAt", 0, "maxResults", 50)));
        route("POST", "/rest/api/3/issue", this::createIssue);
        route("GET", "/rest/api/2/issue/{}/editmeta", r -> {
            issue(r.param(1));
            return ok(map("fields", Map.of()));
        });
        route("GET", "/rest/api/2/issue/{}/comment", r -> {
            List<Map<String, Object>> list = comments.getOrDefault(issue(r.param(1)).get("id"), List.of());
            Map<String, Object> page = page(list, r.query());
            page.put("comments", page.remove("values"));
            return ok(page);
        });
        route("POST", "/rest/api/2/issue/{}/comment", r -> {
            Map<String, Object> issue = issue(r.param(1));
            String id = next();
            Map<String, Object> comment = map("id", id, "self", "/rest/api/2/issue/" + issue.get("id") + "/comment/" + id,
                "body", r.json().get("body"), "author", users.get(myself), "created", "2026-01-01T00:00:00.000+0000");
            comments.computeIfAbsent(issue.get("id").toString(), k -> new ArrayList<>()).add(comment);
            return new Response(201, comment);
        });
        route("GET", "/rest/api/2/issue/{}", r -> ok(issueView(issue(r.param(1)))));
        route("PUT", "/rest/api/3/issue/{}", r -> {
            updateIssue(issue(r.param(1)), r.json());
            return noContent();
        });
        route("DELETE", "/rest/api/2/issue/{}", r -> {
            Map<String, Object> issue = issue(r.param(1));
            issues.remove(issue.get("id"));
            return noContent();
        });
        route("POST", "/rest/api/3/issue/{}/transitions", r -> {
            Map<String, Object> issue = issue(r.param(1));
            Object id = ((Map<?, ?>) r.json().getOrDefault("transition", Map.of())).get("id");
            Map<String, Object> transition = TRANSITIONS.stream().filter(t -> t.get("id").equals(String.valueOf(id))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Transition id '" + id + "' is not valid for this issue."));
            fields(issue).put("status", transition.get("to"));
            return noContent();
        });
        route("POST", "/rest/api/2/search/jql", r -> {
            List<Map<String, Object>> found = search(Objects.toString(r.json().get("jql"), ""));
            return ok(map("issues", found, "names", Map.of(), "schema", Map.of(), "nextPageToken", null));
        });
        route("POST", "/rest/api/2/search/approximate-count", r -> ok(map("count", search(Objects.toString(r.json().get("jql"), "")).size())));

        route("GET", "/rest/api/2/issueLinkType", r -> ok(map("issueLinkTypes", LINK_TYPES)));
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

        // Each site starts with one scheme of each kind and one project category.
        route("GET", "/rest/api/2/issuesecurityschemes", r -> ok(map("issueSecuritySchemes", List.of(map("id", 10000, "name", "Default Security Scheme")))));
        route("GET", "/rest/api/2/notificationscheme", r -> ok(page(List.of(map("id", 10000, "name", "Default Notification Scheme")), r.query())));
        route("GET", "/rest/api/2/permissionscheme", r -> ok(map("permissionSchemes", List.of(map("id", 10000, "name", "Default Permission Scheme")))));

        propertyRoutes("/rest/api/3/issue/{}/properties", r -> "issue:" + issue(r.param(1)).get("id"));
        propertyRoutes("/rest/api/3/project/{}/properties", r -> "project:" + project(r.param(1)).get("id"));
        propertyRoutes("/rest/api/3/comment/{}/properties", r -> "comment:" + r.param(1));
        propertyRoutes("/rest/api/3/user/properties", r -> "user:" + user(r.query().get("accountId")).get("accountId"));
    }

    private Map<String, Object> groupView(String name) {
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

    private Response createProject(Request r) {
        Map<String, Object> body = r.json();
        String key = Objects.toString(body.get("key"), "");
        if (!key.matches("[A-Z][A-Z0-9]{1,9}")) {
            return new Response(400, map("errorMessages", List.of(), "errors",
                Map.of("projectKey", "Project keys must start with an uppercase letter, followed by one or more uppercase alphanumeric characters.")));
        }
        if (projects.values().stream().anyMatch(p -> key.equals(p.get("key")))) {
            return new Response(400, map("errorMessages", List.of(), "errors", Map.of("projectKey", "Project '" + key + "' uses this project key.")));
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
        long number = issues.values().stream().filter(i -> project.get("id").equals(castMap(fields(i).get("project")).get("id"))).count() + 1;
        String key = project.get("key") + "-" + number;
        fields.put("project", map("id", project.get("id"), "key", project.get("key"), "name", project.get("name")));
        fields.put("issuetype", type);
        fields.put("status", TRANSITIONS.get(0).get("to"));
        fields.put("reporter", users.get(myself));
        fields.put("creator", users.get(myself));
        fields.putIfAbsent("labels", new ArrayList<>());
        Map<String, Object> issue = map("id", id, "key", key, "self", "/rest/api/2/issue/" + id, "fields", fields);
        issues.put(id, issue);
        updateIssue(issue, map("update", r.json().get("update")));
        return new Response(201, map("id", id, "key", key, "self", issue.get("self")));
    }

    /**
     * Sets the given fields, then applies the update operations: add, remove and set, on lists.
     */
    @SuppressWarnings("unchecked")
    private void updateIssue(Map<String, Object> issue, Map<String, Object> body) {
        if (body.get("fields") != null) {
            fields(issue).putAll(castMap(body.get("fields")));
        }
        Map<String, Object> update = body.get("update") != null ? castMap(body.get("update")) : Map.of();
        update.forEach((field, operations) -> {
            List<Object> values = new ArrayList<>((List<Object>) fields(issue).getOrDefault(field, List.of()));
            for (Object operation : (List<Object>) operations) {
                castMap(operation).forEach((verb, value) -> {
                    switch (verb) {
                        case "add" -> values.add(value);
                        case "remove" -> values.remove(value);
                        case "set" -> {
                            values.clear();
                            values.addAll(value instanceof List<?> list ? list : List.of(value));
                        }
                        default -> throw new IllegalArgumentException("Unknown update operation '" + verb + "'.");
                    }
                });
            }
            fields(issue).put(field, values);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static final Pattern CLAUSE = Pattern.compile(
        "\\s*(key|project|status|text)\\s*(=|~)\\s*(?:\"([^\"]*)\"|([A-Za-z0-9-]+))\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Runs a query of "key = X", "project = X", "status = X" and "text = X" (or "text ~ X")
     * clauses joined by AND; text matches the summary or the description, in any case.
     */
    private List<Map<String, Object>> search(String jql) {
        List<Map<String, Object>> found = new ArrayList<>(issues.values());
        for (String clause : jql.isBlank() ? new String[0] : jql.split("(?i)\\s+AND\\s+")) {
            Matcher matcher = CLAUSE.matcher(clause);
            String field = matcher.matches() ? matcher.group(1).toLowerCase() : "";
            if (field.isEmpty() || (matcher.group(2).equals("~") && !field.equals("text"))) {
                throw new IllegalArgumentException("Error in the JQL Query: '" + clause.trim() + "' is not supported.");
            }
            String value = matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            found.removeIf(issue -> !switch (field) {
                case "key" -> value.equals(issue.get("key"));
                case "project" -> value.equals(castMap(fields(issue).get("project")).get("key"));
                case "status" -> value.equalsIgnoreCase(String.valueOf(castMap(fields(issue).get("status")).get("name")));
                default -> (fields(issue).get("summary") + " " + fields(issue).get("description")).toLowerCase().contains(value.toLowerCase());
            });
        }
        return found.stream().map(this::issueView).collect(Collectors.toList());
    }
}

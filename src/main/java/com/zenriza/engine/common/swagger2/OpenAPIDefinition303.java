/*
 * Builds an OpenAPI 3.0.3 description in memory and writes it out as JSON. The constructor seeds
 * the server, info and optional HTTP basic security; callers then add paths with newPath,
 * operations with Path.newMethod, and responses, parameters and request bodies on each Method,
 * while newRawDefinition registers reusable schemas under components. writeFile hands the whole
 * object to IOpenAPI.serialize, which turns annotated fields into sorted maps, drops null and
 * empty values and calls the nested Serialize implementations, then streams the result to a file.
 */
package com.zenriza.engine.common.swagger2;

import com.zenriza.runtime.json.JsonNode;
import com.zenriza.runtime.json.JsonUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenAPIDefinition303 implements IOpenAPI {
    /**
     * Serializes to {"httpBasic": []}; the key must match the scheme name the constructor
     * registers in securitySchemes.
     */
    @ToSerialize(name="")
    static class SecurityRef {
        /**
         * Without keepEmptyArray the empty list would be dropped and the requirement would become
         * {}.
         */
        @ToSerialize(name="httpBasic", keepEmptyArray = true)
        List scopes = new ArrayList<>();
        
        public SecurityRef() {}
    }
    
    @ToSerialize(name="")
    public static class Security {
        @ToSerialize (name="type")
        public String type = "http";
        @ToSerialize (name="scheme")
        public String scheme = "basic";
    }
    
    @ToSerialize(name="")
    public static class Component {
        @ToSerialize (name="securitySchemes")
        Map<String, Security> securitySchemes = new TreeMap<String, Security>();
        
        @ToSerialize (name="schemas")
        Map<String, Definition> schemas = new TreeMap<String, Definition>();
    }
    
    @ToSerialize(name="")
    public static class Server {
        @ToSerialize(name="url")
        String url;
    }
    
    @ToSerialize(name="")
    public static class Info {
        @ToSerialize(name="title")
        public String title;
        
        public String getTitle() {
            return title;
        }
        
        @ToSerialize(name="description")
        public String description;
        @ToSerialize(name="termsOfService")
        public String termsOfService;
        @ToSerialize(name="version")
        public String version;
    }
    
    /**
     * Not annotated: only object, the parsed schema, reaches the output through serialize, while
     * name, raw and checkSum serve newDefinition.
     */
    public static class Definition implements Serialize {
        public String name;
        String raw;
        String checkSum;
        
        Object object;
        
        @Override
        public Object serialize() {
            return object;
        }
    }
    
    /**
     * Emits {"$ref": "#/components/schemas/<ref>"}, so ref should be a key of components.schemas,
     * such as a Definition name.
     */
    static class SchemaRef implements Serialize {
        String ref;
        public SchemaRef(String name) {
            ref = name;
        }
        
        @Override
        public Object serialize() {
            final Map<String, String> map = new TreeMap<String, String>();
            map.put("$ref", "#/components/schemas/" + ref);
            
            return map;
        }
    }
    
    @ToSerialize(name="")
    public static class Schema {
        @ToSerialize(name="schema")
        SchemaRef schemaRef;
    }
    
    /**
     * Used for media types without a known schema: serialize ignores the inherited schemaRef and
     * returns a fixed binary string schema, and if parsing that text fails it returns null, so the
     * media type entry is removed from content.
     */
    public static class UndefinedSchema extends Schema implements Serialize {
        private final Logger logger = LogManager.getLogger(this.getClass());
        
        @Override
        public Object serialize() {
            try {
                return JsonUtils.jsonNodeToObject("{\"schema\":{\"type\":\"string\", \"format\":\"binary\", \"description\":\"The Json schema is not available for this media-type.\"}}");
            } catch (final Exception ex) {
                logger.warn("unexpected", ex);
                
                return null;
            }
        }
    }
    
    @ToSerialize(name="")
    public static class Request {
        /**
         * A primitive boolean is never null, so required is always written, false included; a
         * Request with empty content still emits {"required": false}.
         */
        @ToSerialize(name="required")
        boolean required;

        /**
         * A HashMap, unlike the TreeMaps elsewhere, so media types come out in hash order rather
         * than sorted.
         */
        @ToSerialize(name="content")
        HashMap<String, Schema> content = new HashMap<>();
        
        /**
         * Both overloads replace any schema already stored for the same media type.
         */
        public void addMediaType(final String mediaType, final String schemaRefName) {
            final Schema sc = new Schema();
            sc.schemaRef = new SchemaRef(schemaRefName);
            content.put(mediaType, sc);
        }
        
        public void addMediaType(final String mediaType) {
            final Schema sc = new UndefinedSchema();
            content.put(mediaType, sc);
        }
    }
    
    @ToSerialize(name="")
    public static class Response {
        @ToSerialize(name="description")
        public String description;
        @ToSerialize(name="headers")
        HashMap<String, Header> headers;
        @ToSerialize(name="content")
        HashMap<String, Schema> content = new HashMap<>();
        
        public void newSchemaRef(final String mediaType, final String schemaRefName) {
            final Schema sc = new Schema();
            sc.schemaRef = new SchemaRef(schemaRefName);
            content.put(mediaType, sc);
        }
        
        public void newSchema(final String mediaType) {
            final Schema sc = new UndefinedSchema();
            content.put(mediaType, sc);
        }
        
        /**
         * headers starts null so responses without headers omit the key; a null type defaults to
         * string, giving {"type":"string"}.
         */
        public void addHeader(final String headerName, String type) throws Exception {
            if (headers == null) {
                headers = new HashMap<>();
            }

            final Header h = new Header();
            
            if (type == null) {
                type = "string";
            }
            
            h.schema = JsonUtils.jsonNodeToObject("{\"type\":\"" + type + "\"}");
            
            headers.put(headerName, h);
        }
    }
    
    
    @ToSerialize(name="")
    public static class Method {
        @ToSerialize(name="operationId")
        String operationId;
        
        @ToSerialize(name="requestBody")
        Request request;
        
        @ToSerialize(name="responses")
        Map<String, Response> responses = new TreeMap<String, Response>();
        
        @ToSerialize(name="parameters")
        List<Parameter> parameters = new ArrayList<>();
        
        /**
         * A Set is neither Map nor List, so serialize returns it unchanged and an empty tag set is
         * still written, unlike empty parameters.
         */
        @ToSerialize(name="tags")
        Set<String> tags = new TreeSet<>();
        
        /**
         * Responses are keyed by status code text in a TreeMap, so "200" sorts before "404"; a
         * repeated code replaces the earlier response.
         */
        public Response newResponse(final String code) {
            final Response response = new Response();
            responses.put(code, response);
            
            return response;
        }
        
        /**
         * Parameters are appended, so two calls with one name add two entries.
         */
        public Parameter newParameter(final String name) {
            final Parameter parameter = new Parameter(name);
            parameters.add(parameter);
            
            return parameter;
        }
        
        public void setOperationId(final String name) {
            operationId = name;
        }
        
        /**
         * Created on first access, so operations that never touch the body keep request null and
         * omit requestBody.
         */
        public Request getRequest() {
            if (request == null) {
                request = new Request();
            }
            
            return request;
        }

        public void addTags(final Set<String> tags) {
            this.tags.addAll(tags);
        }
    }
    
    @ToSerialize(name="")
    public static class Path implements Serialize {
        @ToSerialize(name="")
        Map<String, Method> methods = new TreeMap<String, Method>();
        
        public Method newMethod(final String method) {
            final Method _method = new Method();
            methods.put(method, _method);
            
            return _method;
        }
        
        /**
         * Returning the method map directly makes a path serialize as {"get": ..., "post": ...},
         * so the field annotation's name is never used.
         */
        @Override
        public Object serialize() {
            return methods;
        }
    }
    
    @ToSerialize(name="openapi")
    String version = "3.0.3";
    
    @ToSerialize(name="info")
    Info info;
    
    @ToSerialize(name="servers")
    List<Server> servers = new ArrayList<>();
    
    /**
     * Stays null unless the constructor enables HTTP authentication, so the top-level security key
     * is otherwise omitted.
     */
    @ToSerialize(name="security")
    List<SecurityRef> security = null;
    
    @ToSerialize(name="components")
    Component components = new Component();
    
    @ToSerialize (name="paths")
    Map<String, Path> paths = new TreeMap<String, Path>();
    
    public OpenAPIDefinition303(final String baseURL, final boolean httpAuthentication) {
        final Server server = new Server();
        server.url = baseURL;
        servers.add(server);
        
        info = new Info();
        info.version = "1.0";
        info.title = "Deliveries Rest API";
        
        // Registers the httpBasic scheme under components and adds it as a document-wide security
        // requirement.
        if (httpAuthentication) {
            components.securitySchemes.put("httpBasic", new Security());
            
            security = new ArrayList<>();
            security.add(new SecurityRef());
        }
    }
    
    public Info getInfo() {
        return info;
    }
    
    /**
     * A repeated key returns the existing Path, so methods for the same URL gather in one entry.
     */
    public Path newPath(final String path) {
        Path _path = paths.get(path);
        
        if (_path == null) {
            _path = new Path();
            paths.put(path, _path);
        }
        
        return _path;
    }
    
    /**
     * The raw text is parsed before the lookup; when an existing definition is reused, its stored
     * object is kept and only raw is overwritten.
     */
    public Definition newRawDefinition(final String name, final String checksum, final String raw) throws Exception {
        final Object o = JsonUtils.jsonNodeToObject(raw);
        final Definition def = newDefinition(name, checksum, o);
        
        def.raw = raw;
        
        return def;
    }
    
    /**
     * The sanitized prefix is tried first, then _2, _3 and so on, and a key is reused only when
     * its stored checksum equals the given one; e.g. "Order" already held under another checksum
     * leads to "Order_2", which gets a new Definition if absent.
     */
    private Definition newDefinition(final String prefix, final String checksum, final Object object) throws Exception {
        Definition def = null;
        
        final String _prefix = IOpenAPI.computeName(prefix);
        String computeName = _prefix;
        int index = 1;
        
        do {
            final Definition _def = components.schemas.get(computeName);
            
            // A stored null checksum never matches, so such an entry always moves the search to
            // the next suffix.
            if ((_def != null) && (_def.checkSum != null) && _def.checkSum.equals(checksum)) {
                def = _def;
            }
            else if (_def != null) {
                index++;
                computeName = _prefix + "_" + index;
            }
            else {
                def = new Definition();
                def.object = object;
                def.checkSum = checksum;
                def.name = computeName;
                components.schemas.put(computeName, def);
            }
        } while (def == null);
        
        return def;
    }
    
    /**
     * The graph is serialized before the file is opened, so a reflection failure creates no file;
     * FileNotFoundException from opening propagates as is, while write errors are wrapped in
     * XMLStreamException.
     */
    public void writeFile(final String outputPath) throws IllegalArgumentException, IllegalAccessException, FileNotFoundException, XMLStreamException {
        final Object o = IOpenAPI.serialize(this);
        
        final FileOutputStream out = new FileOutputStream(outputPath);
        try (out) {
            JsonNode.serialize(o, out, "UTF-8");
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
    }
    
    @ToSerialize(name="")
    public static class Header {
        @ToSerialize(name="schema")
        Object schema;
        
        /**
         * Replaces any schema set earlier, for example by Response.addHeader.
         */
        public void setType(final String type) throws Exception {
            schema = JsonUtils.jsonNodeToObject("{\"type\":\"" + type + "\"}");
        }
    }
    
    @ToSerialize(name="")
    public static class Parameter {
        @ToSerialize(name="name")
        String name;
        @ToSerialize(name="in")
        String in;
        @ToSerialize(name="schema")
        Object schema;
        @ToSerialize(name="required")
        public boolean required;
        
        /**
         * Not annotated, so it only feeds setType and is never written on its own.
         */
        String enumValues;
        
        public Parameter(final String name) {
            this.name = name;
        }

        public void setIn(final String in) {
            this.in = in;
        }
        
        /**
         * Reads enumValues, so setEnumValues must come first; ["a","b"] then type string gives
         * {"type":"string", "enum":["a","b"]}.
         */
        public void setType(final String type) throws Exception {
            schema = JsonUtils.jsonNodeToObject("{\"type\":\"" + type + "\"" + (enumValues == null ? "" : (", \"enum\":[" + enumValues + "]")) + "}");
        }
        
        /**
         * A null or empty list leaves any earlier enumValues in place; otherwise each value is
         * quoted and joined with commas.
         */
        public void setEnumValues(final List<String> values) throws Exception {
            final StringBuilder b = new StringBuilder();
            
            if ((values != null) && !values.isEmpty()) {
                for(final String s : values) {
                    if (b.length() != 0) {
                        b.append(",");
                    }
                    
                    b.append("\"" + s + "\"");
                }
                enumValues = b.toString();
            }
        }
    }
}

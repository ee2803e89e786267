/*
 * Builds an OpenAPI definition through its builder: one path with a POST method, a query
 * parameter, raw schema components, request media types and a response. writeFile writes it, and
 * the test parses the JSON file back and checks each part. That includes the version string, the
 * server URL and the httpBasic security entries.
 */
package com.zenriza.engine.common.swagger2;

import static org.junit.jupiter.api.Assertions.*;

import com.zenriza.runtime.json.JsonUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenAPIDefinition303Test {

	@Test
	void writeFileWritesTheDefinitionAsJson(@TempDir Path dir) throws Exception {
		OpenAPIDefinition303 api = new OpenAPIDefinition303("http://localhost:8080/rest", true);
		OpenAPIDefinition303.Method post = api.newPath("/deliveries/{name}").newMethod("post");
		post.setOperationId("runDelivery");
		post.addTags(Set.of("deliveries"));
		OpenAPIDefinition303.Parameter parameter = post.newParameter("mode");
		parameter.setIn("query");
		parameter.setEnumValues(List.of("sync", "async"));
		parameter.setType("string");
		String raw = "{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"}}}";
		// Registering with the same arguments twice returns the same object, and the name "1 Name"
		// becomes the component name "A1_Name".
		assertSame(api.newRawDefinition("1 Name", "c1", raw), api.newRawDefinition("1 Name", "c1", raw));
		// A different second argument under the same name adds a new component with the suffix _2
		// and leaves the first in place.
		assertEquals("A1_Name_2", api.newRawDefinition("1 Name", "c2", "{\"type\":\"string\"}").name);
		post.getRequest().addMediaType("application/json", "A1_Name");
		// A media type given without a schema name is written as a schema with binary format.
		post.getRequest().addMediaType("application/octet-stream");
		OpenAPIDefinition303.Response ok = post.newResponse("200");
		ok.description = "done";
		// A header added with a null schema is written with type string.
		ok.addHeader("X-Session", null);
		ok.newSchemaRef("application/json", "A1_Name_2");
		String file = dir.resolve("api.json").toString();
		api.writeFile(file);

		Map<?, ?> json = (Map<?, ?>) JsonUtils.jsonNodeToObject(Files.readString(dir.resolve("api.json")));
		assertEquals("3.0.3", json.get("openapi"));
		assertEquals(List.of(Map.of("url", "http://localhost:8080/rest")), json.get("servers"));
		assertEquals(List.of(Map.of("httpBasic", List.of())), json.get("security"));
		Map<?, ?> components = (Map<?, ?>) json.get("components");
		assertEquals(Map.of("httpBasic", Map.of("type", "http", "scheme", "basic")), components.get("securitySchemes"));
		Map<?, ?> schemas = (Map<?, ?>) components.get("schemas");
		assertEquals(Set.of("A1_Name", "A1_Name_2"), schemas.keySet());
		// The raw schema string is stored as parsed JSON under its component name, not as a quoted
		// string.
		assertEquals(JsonUtils.jsonNodeToObject(raw), schemas.get("A1_Name"));
		Map<?, ?> method = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) json.get("paths")).get("/deliveries/{name}")).get("post");
		assertEquals("runDelivery", method.get("operationId"));
		assertEquals(List.of("deliveries"), method.get("tags"));
		// The parameter defaults to required false, and its type and enum values sit inside a
		// nested schema object.
		assertEquals(List.of(Map.of("name", "mode", "in", "query", "required", false,
				"schema", Map.of("type", "string", "enum", List.of("sync", "async")))), method.get("parameters"));
		Map<?, ?> content = (Map<?, ?>) ((Map<?, ?>) method.get("requestBody")).get("content");
		assertEquals(Map.of("schema", Map.of("$ref", "#/components/schemas/A1_Name")), content.get("application/json"));
		assertEquals("binary", ((Map<?, ?>) ((Map<?, ?>) content.get("application/octet-stream")).get("schema")).get("format"));
		Map<?, ?> response = (Map<?, ?>) ((Map<?, ?>) method.get("responses")).get("200");
		assertEquals("done", response.get("description"));
		assertEquals(Map.of("X-Session", Map.of("schema", Map.of("type", "string"))), response.get("headers"));
		assertEquals(Map.of("application/json", Map.of("schema", Map.of("$ref", "#/components/schemas/A1_Name_2"))), response.get("content"));
	}
}

/*
 * Tests the schema validator. Paths sort with names before indexes. Model documents pass both the
 * full and the stage-0 schema. Data errors are reported with their location and the message of the
 * matching node. Invalid JSON (INVALID_JSON), invalid ADF (INVALID_ADF) and unusable schemas
 * (ABSTAIN) come out as different decisions.
 */
package com.atlassian.adf.schema;

import com.atlassian.adf.model.node.Blockquote;
import com.atlassian.adf.model.node.BulletList;
import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.model.node.ListItem;
import com.atlassian.adf.schema.SchemaValidator.Decision;
import com.atlassian.adf.schema.SchemaValidator.Result;
import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.util.ExampleAdf;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.TreeSet;

import static org.assertj.core.api.Assertions.assertThat;

class SchemaValidatorTest {

    /**
     * Lets tests write JSON with single quotes; every ' becomes ", so the text cannot hold an
     * apostrophe.
     */
    private static JsonNode json(String text) throws Exception {
        return SchemaValidator.adfParser().mapper().readTree(text.replace('\'', '"'));
    }

    @Test
    void pathsSortTokensBeforeIndexesAndIndexesByNumber() {
        // Sorted order puts the token "attrs" before indexes, and the indexes in number order, 0
        // before 2.
        Path content = new Path(null, new Segment.Token("content"));
        TreeSet<Path> paths = new TreeSet<>(List.of(new Path(content, new Segment.Index(2)),
                new Path(content, new Segment.Index(0)), new Path(content, new Segment.Token("attrs"))));

        assertThat(paths).extracting(Path::toString).containsExactly("/content/attrs", "/content[0]", "/content[2]");
    }

    @Test
    void modelDocumentsFitBothSchemas() {
        Doc doc = ExampleAdf.exampleAdf();

        assertThat(SchemaValidator.full().validate(doc).decision()).isEqualTo(Decision.VALID);
        assertThat(SchemaValidator.stage0().validate(doc).decision()).isEqualTo(Decision.VALID);
    }

    @Test
    void unknownNodeTypeIsReportedAtItsPlace() throws Exception {
        Result result = SchemaValidator.full().validateSchema(json(
                "{'type':'doc','version':1,'content':[{'type':'paragraph'},{'type':'hologram'}]}"));

        assertThat(result.decision()).isEqualTo(Decision.INVALID_ADF);
        assertThat(result.message()).get().asString().contains("hologram");
        // content[1] is the second element, the hologram, since indexes count from 0.
        assertThat(((AdfException) result.cause().orElseThrow()).getPath()).isEqualTo("doc/content[1]");
    }

    @Test
    void missingRequiredAttributeIsExplainedByTheMatchingNode() throws Exception {
        Result result = SchemaValidator.full().validateSchema(json(
                "{'type':'doc','version':1,'content':[{'type':'heading','attrs':{},'content':[]}]}"));

        assertThat(result.decision()).isEqualTo(Decision.INVALID_ADF);
        // anyOf reports the failure of the alternative whose type matches, heading, so the message
        // names "level" rather than a generic "no alternative" message.
        assertThat(result.message()).get().asString().contains("Missing required property: level");
    }

    @Test
    void stageZeroRefusesNodesOnlyTheFullSchemaKnows() throws Exception {
        JsonNode doc = json("{'type':'doc','version':1,'content':[{'type':'syncBlock','attrs':{'resourceId':'r'}}]}");

        // syncBlock is known only to the full schema, so the two schemas give different decisions
        // for the same document.
        assertThat(SchemaValidator.full().validateSchema(doc).decision()).isEqualTo(Decision.VALID);
        assertThat(SchemaValidator.stage0().validateSchema(doc).decision()).isEqualTo(Decision.INVALID_ADF);
    }

    @Test
    void invalidJsonAndBrokenSchemasAreToldApart() {
        assertThat(SchemaValidator.full().validate("{not json").decision()).isEqualTo(Decision.INVALID_JSON);
        // A schema holding only "$schema" cannot judge a document, so the result is ABSTAIN, not
        // INVALID_ADF.
        assertThat(SchemaValidator.getInstance("{'$schema':'x'}".replace('\'', '"'))
                .validate(ExampleAdf.exampleAdf()).decision()).isEqualTo(Decision.ABSTAIN);
    }

    @Test
    void listsInsideBlockquotesFitBothSchemas() {
        Doc doc = Doc.doc(Blockquote.blockquote(BulletList.ul(ListItem.li("item"))));

        assertThat(SchemaValidator.full().validate(doc).decision()).isEqualTo(Decision.VALID);
        assertThat(SchemaValidator.stage0().validate(doc).decision()).isEqualTo(Decision.VALID);
    }

    @Test
    void brokenKeywordIsReportedAtItsPlaceInTheSchema() {
        // "bogus" is not a known keyword, so parsing the schema fails, and the path locates it at
        // the first anyOf alternative.
        Result result = SchemaValidator.getInstance(("{'$schema':'http://json-schema.org/draft-04/schema#',"
                + "'$ref':'#/definitions/d','definitions':{'d':{'properties':{'content':{'items':{'anyOf':[{'bogus':1}]}}}}}}").replace('\'', '"'))
                .validate(ExampleAdf.exampleAdf());

        assertThat(result.decision()).isEqualTo(Decision.ABSTAIN);
        assertThat(((AdfException) result.cause().orElseThrow()).getPath())
                .isEqualTo("#/definitions/d/properties/content/items/anyOf[0]");
    }
}

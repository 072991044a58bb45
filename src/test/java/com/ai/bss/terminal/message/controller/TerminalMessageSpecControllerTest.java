/*
 * Drives the terminal message spec endpoints through MockMvc and calls the service directly,
 * checking filters, caching, validation and deletion. The post helper sends single-quoted JSON to
 * /dmp/terminalMessageSpec/ plus the endpoint and asserts HTTP 200 with success true. Refusals
 * surface as a root-cause BaseException with an exact message. Some tests write through the
 * repository or JdbcTemplate and so bypass the service; a stale cached answer then stays visible
 * until a service save or delete evicts it.
 */
package com.ai.bss.terminal.message.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.abc.exception.BaseException;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The program's own context on H2 in memory. Each test keeps to its own topics and
 * resourceSpecIds, since the database and the caches are shared.
 */
@SpringBootTest
@AutoConfigureMockMvc
@AutoConfigureTestDatabase
class TerminalMessageSpecControllerTest {

    @Autowired
    MockMvc mockMvc;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    TerminalMessageSpecService service;

    @Autowired
    TerminalMessageSpecRepository repository;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /** Single quotes in json stand for double quotes. */
    private TerminalMessageSpec spec(String json) throws Exception {
        // Swaps every single quote for a double quote, so a value in these strings cannot itself
        // hold an apostrophe.
        return objectMapper.readValue(json.replace('\'', '"'), TerminalMessageSpec.class);
    }

    /**
     * Saves through the service rather than the repository, so any cache eviction the service
     * performs on save also runs.
     */
    private TerminalMessageSpec save(String json) throws Exception {
        return service.saveTerminalMessageSpec(spec(json));
    }

    private ResultActions post(String endpoint, String json) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post("/dmp/terminalMessageSpec/" + endpoint);
        // A null json sends no body and no content type, for endpoints that take no request.
        if (json != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'));
        }
        // A handler exception escapes perform before these checks run, so refused calls never
        // reach the success assertion.
        return mockMvc.perform(request).andExpect(status().isOk()).andExpect(jsonPath("$.success").value(true));
    }

    private void assertRefused(String endpoint, String json, String message) {
        // MockMvc wraps the handler's exception, so the check goes to the root cause and compares
        // its message exactly.
        assertThatThrownBy(() -> post(endpoint, json))
                .hasRootCauseInstanceOf(BaseException.class).hasRootCauseMessage(message);
    }

    @Test
    void findTerminalMessageSpecFiltersByUpSpecIdAndResourceSpecId() throws Exception {
        // Both specs share resourceSpecId 101 but differ in upSpecId, so adding upSpecId 2 must
        // narrow the result from f1 and f2 to f2 alone.
        save("{'messageTopic':'f1','resourceSpecId':101,'upSpecId':1}");
        save("{'messageTopic':'f2','resourceSpecId':101,'upSpecId':2}");
        post("findTerminalMessageSpec", "{'resourceSpecId':101}")
                .andExpect(jsonPath("$.data[*].messageTopic", containsInAnyOrder("f1", "f2")));
        post("findTerminalMessageSpec", "{'resourceSpecId':101,'upSpecId':2}")
                .andExpect(jsonPath("$.data[*].messageTopic", contains("f2")));
        // An empty filter also returns specs saved by other tests, hence hasItems rather than an
        // exact match.
        post("findTerminalMessageSpec", "{}").andExpect(jsonPath("$.data[*].messageTopic", hasItems("f1", "f2")));
    }

    @Test
    void findTerminalMessageEventTypeFiltersAsFindTerminalMessageSpec() throws Exception {
        save("{'messageTopic':'e1','resourceSpecId':102}");
        post("findTerminalMessageEventType", "{'resourceSpecId':102}")
                .andExpect(jsonPath("$.data[*].messageTopic", contains("e1")));
    }

    @Test
    void findTerminalMessageSpecTypeReturnsOnlyUpMessageTypes() throws Exception {
        // The specCode prefix decides membership: MESSAGE_TYPE_UP_1 must be listed and
        // MESSAGE_TYPE_DOWN_1 must not.
        save("{'messageTopic':'type-up','resourceSpecId':103,'specCode':'MESSAGE_TYPE_UP_1'}");
        save("{'messageTopic':'type-down','resourceSpecId':103,'specCode':'MESSAGE_TYPE_DOWN_1'}");
        post("findTerminalMessageSpecType", null)
                .andExpect(jsonPath("$.data[*].messageTopic", hasItem("type-up")))
                .andExpect(jsonPath("$.data[*].messageTopic", not(hasItem("type-down"))));
    }

    @Test
    void findTerminalUpEventTypeKeepsToUpTypesWithOrWithoutBody() throws Exception {
        save("{'messageTopic':'up1','resourceSpecId':105,'specCode':'MESSAGE_TYPE_UP_A','messageCode':'code-u1'}");
        save("{'messageTopic':'up2','resourceSpecId':105,'specCode':'MESSAGE_TYPE_UP_B','messageCode':'code-u2'}");
        // up3 shares code-u2 with up2 but is a DOWN type, so filtering by code-u2 must still yield
        // only up2.
        save("{'messageTopic':'up3','resourceSpecId':105,'specCode':'MESSAGE_TYPE_DOWN_C','messageCode':'code-u2'}");
        post("findTerminalUpEventType", null)
                .andExpect(jsonPath("$.data[*].messageTopic", hasItems("up1", "up2")))
                .andExpect(jsonPath("$.data[*].messageTopic", not(hasItem("up3"))));
        post("findTerminalUpEventType", "{'messageCode':'code-u2'}")
                .andExpect(jsonPath("$.data[*].messageTopic", contains("up2")));
    }

    @Test
    void findByMessageTopicAndResoureSpecIdReturnsTheSpecCachedUntilTheServiceSavesIt() throws Exception {
        // The first read fills the cache with specName One.
        TerminalMessageSpec saved = save("{'messageTopic':'one','resourceSpecId':106,'specName':'One'}");
        post("findByMessageTopicAndResoureSpecId", "{'messageTopic':'one','resourceSpecId':106}")
                .andExpect(jsonPath("$.data.specName").value("One"));
        saved.setSpecName("Bypassed");
        // A write through the repository skips the service's eviction, so the next read must still
        // return the cached One.
        repository.save(saved);
        post("findByMessageTopicAndResoureSpecId", "{'messageTopic':'one','resourceSpecId':106}")
                .andExpect(jsonPath("$.data.specName").value("One"));
        saved.setSpecName("Renamed");
        // A save through the service evicts the cached entry, so the following read sees Renamed.
        service.saveTerminalMessageSpec(saved);
        post("findByMessageTopicAndResoureSpecId", "{'messageTopic':'one','resourceSpecId':106}")
                .andExpect(jsonPath("$.data.specName").value("Renamed"));
    }

    @Test
    void findByMessageTopicOrResoureSpecIdReturnsTheListCachedUntilTheServiceDeletes() throws Exception {
        TerminalMessageSpec saved = save("{'messageTopic':'many','resourceSpecId':107,'specName':'A'}");
        save("{'messageTopic':'many','resourceSpecId':108}");
        // Expects exactly spec A back, although topic many also exists under resourceSpecId 108.
        post("findByMessageTopicOrResoureSpecId", "{'messageTopic':'many','resourceSpecId':107}")
                .andExpect(jsonPath("$.data[*].specName", contains("A")));
        // A second spec B for the same topic and resource goes in through the repository, so the
        // cached list still holds only A.
        repository.save(spec("{'messageTopic':'many','resourceSpecId':107,'specName':'B'}"));
        post("findByMessageTopicOrResoureSpecId", "{'messageTopic':'many','resourceSpecId':107}")
                .andExpect(jsonPath("$.data[*].specName", contains("A")));
        // Deleting A through the service evicts the list, and the fresh query finds only B.
        service.deleteBySpecId(saved.getSpecId());
        post("findByMessageTopicOrResoureSpecId", "{'messageTopic':'many','resourceSpecId':107}")
                .andExpect(jsonPath("$.data[*].specName", contains("B")));
    }

    @Test
    void saveTerminalMessageSpecStoresNameAndCharacteristicUses() throws Exception {
        post("saveTerminalMessageSpec",
                "{'messageTopic':'saved','resourceSpecId':109,'specName':'Saved',"
                        + "'businessSpecCharacteristicUses':[{'charSpecId':1},{'charSpecId':2}]}");
        // Read back through the service: the name comes from cb_spec, and both characteristic uses
        // are expected in the order they were posted.
        TerminalMessageSpec stored = service.findByMessageTopic("saved");
        assertThat(stored.getSpecName()).isEqualTo("Saved");
        assertThat(stored.getBusinessSpecCharacteristicUses()).extracting("charSpecId").containsExactly(1L, 2L);
    }

    @Test
    void saveTerminalMessageSpecRefusesMissingTopicOrResourceSpecId() {
        // An empty topic is refused like a missing resourceSpecId, and both cases expect the same
        // message.
        assertRefused("saveTerminalMessageSpec", "{'resourceSpecId':109,'messageTopic':''}", "参数不能为空");
        assertRefused("saveTerminalMessageSpec", "{'messageTopic':'no-resource'}", "参数不能为空");
        // The refused save must leave nothing stored under that topic.
        assertThat(service.findByMessageTopic("no-resource")).isNull();
    }

    @Test
    void deleteTerminalMessageSpecDeletesTheStoredSpecOrRefusesAnUnknownTopic() throws Exception {
        save("{'messageTopic':'gone','resourceSpecId':110,'specName':'Gone',"
                + "'businessSpecCharacteristicUses':[{'charSpecId':1}]}");
        // This read caches Gone, so the later null read proves that deleting also evicted the
        // cached entry.
        post("findByMessageTopicAndResoureSpecId", "{'messageTopic':'gone','resourceSpecId':110}")
                .andExpect(jsonPath("$.data.specName").value("Gone"));
        post("deleteTerminalMessageSpec", "{'messageTopic':'gone','resourceSpecId':110}");
        assertThat(service.findByMessageTopic("gone")).isNull();
        post("findByMessageTopicAndResoureSpecId", "{'messageTopic':'gone','resourceSpecId':110}")
                .andExpect(jsonPath("$.data").value(nullValue()));
        // A second delete of the same topic is refused with its own message, because no spec
        // remains.
        assertRefused("deleteTerminalMessageSpec", "{'messageTopic':'gone','resourceSpecId':110}", "该产品不存在此topic");
    }

    @Test
    void findByMessageSpecIdsReturnsIdNameAndTopicSkippingBlankIds() throws Exception {
        Long first = save("{'messageTopic':'ids1','resourceSpecId':111,'specName':'First'}").getSpecId();
        Long second = save("{'messageTopic':'ids2','resourceSpecId':111,'specName':'Second'}").getSpecId();
        // The ids arrive as one string with a space after the comma and two empty trailing
        // entries, for example '5, 6,,'; both real ids must still be found.
        post("findTerminalMessageSpecByMessageSpecIdsOrTopics", "{'messageSpecIds':'" + first + ", " + second + ",,'}")
                .andExpect(jsonPath("$.data[*].specName", containsInAnyOrder("First", "Second")))
                .andExpect(jsonPath("$.data[*].messageTopic", containsInAnyOrder("ids1", "ids2")));
    }

    @Test
    void findByMessageSpecIdsGivesNullWithoutIds() throws Exception {
        // Without messageSpecIds the data is null rather than an empty list.
        post("findTerminalMessageSpecByMessageSpecIdsOrTopics", "{}").andExpect(jsonPath("$.data").value(nullValue()));
    }

    @Test
    void findByMessageSpecIdsRefusesSqlInjection() {
        // The semicolon alone matches CheckSqlInjection's pattern, and 'drop' would match as a
        // whole word too.
        assertRefused("findTerminalMessageSpecByMessageSpecIdsOrTopics", "{'messageSpecIds':'1;drop table cb_spec'}",
                "参数含有非法字符");
    }

    @Test
    void findTerminalMessageSpecParamsJsonByIdMapsEachCharacteristicCode() throws Exception {
        // Inserts the two characteristics with JDBC because CharacteristicSpec exposes no setters;
        // ids 31 and 32 belong to this test alone.
        jdbcTemplate.update("insert into cb_char_spec (char_spec_id, char_spec_code) values (?, ?), (?, ?)",
                31L, "temp", 32L, "hum");
        Long specId = save("{'messageTopic':'params','resourceSpecId':112,"
                + "'businessSpecCharacteristicUses':[{'charSpecId':31},{'charSpecId':32}]}").getSpecId();
        // Each characteristic code becomes a key with an empty string value, so the data is {temp:
        // "", hum: ""}.
        post("findTerminalMessageSpecParamsJsonById", "{'specId':" + specId + "}")
                .andExpect(jsonPath("$.data.temp").value(""))
                .andExpect(jsonPath("$.data.hum").value(""));
    }

    @Test
    void findTerminalMessageSpecParamsJsonByIdGivesNullWithoutIdAndEmptyForUnknownId() throws Exception {
        // No specId gives null data, while an id that matches nothing, such as -1, gives an empty
        // map.
        post("findTerminalMessageSpecParamsJsonById", "{}").andExpect(jsonPath("$.data").value(nullValue()));
        post("findTerminalMessageSpecParamsJsonById", "{'specId':-1}")
                .andExpect(jsonPath("$.data").isMap()).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void serviceLookupsForOtherModules() throws Exception {
        TerminalMessageSpec a = save("{'messageTopic':'s11a','resourceSpecId':113,'messageCode':'k11',"
                + "'specCode':'SC11_A','messageSpecType':'abcd'}");
        // Saved through the repository without a resourceSpecId, which is the form the base-spec
        // lookup looks for.
        TerminalMessageSpec base = repository.save(spec("{'messageTopic':'s11b','messageSpecType':'base11'}"));
        Long id = a.getSpecId();

        // Type 'abc' must find the spec of type 'abcd', so the test expects a prefix match.
        assertThat(service.findByResourceSpecIdAndMessageSpecType(113L, "abc")).extracting("specId").containsExactly(id);
        assertThat(service.findBaseMessageSpecByMessageSpecType("base11")).extracting("specId")
                .containsExactly(base.getSpecId());
        assertThat(service.findTerminalMessageSpecBySpecCode("SC11_")).extracting("specId").containsExactly(id);
        assertThat(service.findTerminalMessageSpecById(id).getMessageTopic()).isEqualTo("s11a");
        // A null specId still finds the spec by its topic alone.
        assertThat(service.findTerminalMessageSpecOrMessageTopic(null, "s11a").getSpecId()).isEqualTo(id);
        assertThat(service.findByMessageTopic("s11a").getSpecId()).isEqualTo(id);
        assertThat(service.findBySpecIdAndResourceSpecId(id, 113L).getSpecId()).isEqualTo(id);
        assertThat(service.findByMessageCodeAndResourceSpecId("k11", 113L).getSpecId()).isEqualTo(id);
        // Leaving out the spec's own id finds no clash, while leaving out -1 returns the spec
        // itself.
        assertThat(service.findByMessageCodeAndResourceSpecIdAndSpecIdNot("k11", 113L, id)).isNull();
        assertThat(service.findByMessageCodeAndResourceSpecIdAndSpecIdNot("k11", 113L, -1L).getSpecId()).isEqualTo(id);
        assertThat(service.findByMessageTopicAndResourceSpecIdAndSpecIdNot("s11a", 113L, id)).isNull();
        assertThat(service.findByMessageTopicAndResourceSpecIdAndSpecIdNot("s11a", 113L, -1L).getSpecId()).isEqualTo(id);
        // A null id gives null rather than an exception.
        assertThat(service.findBySpecId(null)).isNull();
        service.deleteBySpecId(id);
        // After the service deletes the spec, the lookup by its id gives null.
        assertThat(service.findBySpecId(id)).isNull();
    }
}

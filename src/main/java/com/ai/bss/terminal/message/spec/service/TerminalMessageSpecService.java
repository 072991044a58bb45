/*
 * Declares the operations on terminal message specs used by the controller and other callers:
 * filtered searches, lookups by topic, message code, spec id and resource spec id, a
 * characteristic-code map for one spec, and save and delete. In the shown implementation,
 * single-result lookups return null when nothing matches, save and both delete methods clear the
 * two caches behind the topic lookups, and several list queries treat their string argument as a
 * LIKE prefix.
 */
package com.ai.bss.terminal.message.spec.service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface TerminalMessageSpecService {


    /**
     * 根据产品的rsspecId 和事件类型查询
     * @param terminalMessageSpec
     * @return
     */
    List<TerminalMessageSpec> findTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec);

    /**
     * 查询终端上行事件类型
     * @param terminalMessageSpec
     * @return
     */
    List<TerminalMessageSpec> findTerminalUpEventType(TerminalMessageSpec terminalMessageSpec);

    /**
     * 事件类型
     * @param specCode
     * @return
     */
    List<TerminalMessageSpec> findTerminalMessageSpecBySpecCode(String specCode);


    /**
     * messageSpecType is matched as a prefix: the implementation appends % before the LIKE query.
     */
    List<TerminalMessageSpec> findByResourceSpecIdAndMessageSpecType(Long resourceSpecId,String messageSpecType);

    List<TerminalMessageSpec> findBaseMessageSpecByMessageSpecType(String messageSpecType);

    /**
     * Unlike findBySpecId, this passes a null id straight to the repository instead of returning
     * null first.
     */
    TerminalMessageSpec findTerminalMessageSpecById(Long specId);

    /**
     * Only the argument's specId is read; a null argument or missing specId returns null, an
     * unknown spec an empty map.
     */
    Map findTerminalMessageSpecParamsJsonById(TerminalMessageSpec terminalMessageSpec);
    /**
     * 根据specId或者topic查询
     * @param specId
     * @param messageTopic
     * @return
     */
    TerminalMessageSpec findTerminalMessageSpecOrMessageTopic(Long specId,String messageTopic);

    TerminalMessageSpec findByMessageTopic(String messageTopic);
    /**
     * Expects at most one match; results are cached per topic and resourceSpecId pair.
     */
    TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic,Long resourceSpecId);

    TerminalMessageSpec findByMessageCodeAndResourceSpecIdAndSpecIdNot(String messageCode, Long resourceSpecId,Long specId);

    TerminalMessageSpec findByMessageTopicAndResourceSpecIdAndSpecIdNot(String messageTopic,Long resourceSpecId,Long specId);

    /**
     * 保存实体
     * @param terminalMessageSpec
     */
    TerminalMessageSpec saveTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec);

    /**
     * 删除实体
     * @param terminalMessageSpec
     */
    void deleteTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec);

    /**
     * Both filters are ANDed like the single-result variant above; this one returns every match as
     * a list and uses its own cache.
     */
    List<TerminalMessageSpec> findByMessageTopicOrResoureSpecId(String messageTopic,Long resourceSpecId);

    /**
     * Returns null, not an empty list, when no id is usable or no row matches.
     */
    public List<TerminalMessageSpec> findTerminalMessageSpecByMessageSpecIdsOrTopics(TerminalMessageSpec terminalMessageSpec);

    TerminalMessageSpec findBySpecIdAndResourceSpecId(Long specId,Long resourceSpecId);

    /**
     * Also clears every entry of both topic caches.
     */
    void deleteBySpecId(Long specId);

    TerminalMessageSpec findByMessageCodeAndResourceSpecId(String messageCode, Long resourceSpecId);

    TerminalMessageSpec findBySpecId(Long specId);

}

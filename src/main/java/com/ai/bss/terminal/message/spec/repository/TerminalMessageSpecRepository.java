/*
 * Declares Spring Data queries derived from the method names over TerminalMessageSpec. Each
 * single-result method returns null when nothing matches and throws when more than one row does.
 */
package com.ai.bss.terminal.message.spec.repository;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * Derived queries on cb_message_spec for TerminalMessageSpecServiceImpl.
 */
public interface TerminalMessageSpecRepository extends JpaRepository<TerminalMessageSpec, Long>,
        JpaSpecificationExecutor<TerminalMessageSpec> {

    /**
     * The pattern is used as given, so a caller must add any '%' itself.
     */
    List<TerminalMessageSpec> findBySpecCodeLike(String specCode);

    List<TerminalMessageSpec> findByResourceSpecIdAndMessageSpecTypeLike(Long resourceSpecId, String messageSpecType);

    List<TerminalMessageSpec> findByMessageSpecTypeAndResourceSpecIdIsNull(String messageSpecType);

    TerminalMessageSpec findTerminalMessageSpecBySpecId(Long specId);

    /**
     * Matches rows where either condition holds; a null specId becomes an IS NULL test that no
     * identity id meets, so only the topic decides.
     */
    TerminalMessageSpec findBySpecIdOrMessageTopic(Long specId, String messageTopic);

    TerminalMessageSpec findByMessageTopic(String messageTopic);

    /**
     * Leaves out the row with the given specId, so a spec is not reported as clashing with itself.
     */
    TerminalMessageSpec findByMessageTopicAndResourceSpecIdAndSpecIdNot(String messageTopic, Long resourceSpecId, Long specId);

    TerminalMessageSpec findByMessageCodeAndResourceSpecIdAndSpecIdNot(String messageCode, Long resourceSpecId, Long specId);

    TerminalMessageSpec findBySpecIdAndResourceSpecId(Long specId, Long resourceSpecId);

    TerminalMessageSpec findByMessageCodeAndResourceSpecId(String messageCode, Long resourceSpecId);
}

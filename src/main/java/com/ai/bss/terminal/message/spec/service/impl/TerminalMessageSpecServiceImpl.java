/*
 * Implements the message spec service over a Spring Data repository and, for one report, a native
 * SQL query run through the JPA EntityManager. Most searches build a JPA Criteria Specification
 * whose optional filters are added only for non-null, non-empty inputs and then ANDed, so leaving
 * every filter out matches every row. Two topic lookups are cached in terminalMessageSpec and
 * terminalMessageSpecDto; save, deleteTerminalMessageSpec and deleteBySpecId evict all entries of
 * both, so any new write path needs the same eviction or cached topic results go stale. The
 * characteristic-code map resolves each spec's characteristic uses through
 * CharacteristicSpecService.
 */
package com.ai.bss.terminal.message.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.business.spec.model.BusinessSpecCharacteristicUse;
import com.ai.bss.business.spec.service.BusinessSpecCharacteristicUseService;
import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecValueService;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalMessageSpecServiceImpl implements TerminalMessageSpecService {

    @Autowired
    private TerminalMessageSpecRepository terminalMessageSpecRepository;

    @Autowired
    BusinessSpecCharacteristicUseService businessSpecCharacteristicUseService;

    @Autowired
    CharacteristicSpecValueService characteristicSpecValueService;

    /**
     * Resolves each characteristic use to its spec code in findTerminalMessageSpecParamsJsonById.
     */
    @Autowired
    CharacteristicSpecService characteristicSpecService;

    /**
     * Used only by the native query in findTerminalMessageSpecByMessageSpecIdsOrTopics.
     */
    @Autowired
    EntityManager entityManager;


    @Override
    public List<TerminalMessageSpec> findTerminalMessageSpec(final TerminalMessageSpec terminalMessageSpec) {


        // The argument must be non-null, as the lambda reads it when the query runs; Spring's
        // StringUtils.isEmpty(Object) is true only for null or "", so for the id fields it acts as
        // a null check.
        Specification<TerminalMessageSpec> specification = (Root<TerminalMessageSpec> root,
                                                CriteriaQuery<?> criteriaQuery,
                                                CriteriaBuilder criteriaBuilder) -> {
            List<Predicate> list = new ArrayList<Predicate>();

            if (!StringUtils.isEmpty(terminalMessageSpec.getUpSpecId())) {
                list.add(criteriaBuilder.equal(root.get("upSpecId"), terminalMessageSpec.getUpSpecId()));
            }

            if (!StringUtils.isEmpty(terminalMessageSpec.getResourceSpecId())) {
                list.add(criteriaBuilder.equal(root.get("resourceSpecId"), terminalMessageSpec.getResourceSpecId()));
            }

            // and() over an empty array builds an always-true conjunction, which is how an
            // all-null filter returns every row.
            Predicate[] p = new Predicate[list.size()];
            return criteriaBuilder.and(list.toArray(p));
        };

        return terminalMessageSpecRepository.findAll(specification);
    }

    @Override
    public List<TerminalMessageSpec> findTerminalUpEventType(final TerminalMessageSpec terminalMessageSpec) {

        terminalMessageSpecRepository.findBySpecCodeLike("MESSAGE_TYPE_UP%");

        Specification<TerminalMessageSpec> specification = new Specification<TerminalMessageSpec>() {

            @Override
            public Predicate toPredicate(Root<TerminalMessageSpec> root,
                                         CriteriaQuery<?> criteriaQuery,
                                         CriteriaBuilder criteriaBuilder) {

                List<Predicate> list = new ArrayList<Predicate>();
                // A null argument is allowed here; only the specCode prefix filter below then
                // applies.
                if(terminalMessageSpec!=null){
                    if (!StringUtils.isEmpty(terminalMessageSpec.getSpecId())) {
                        list.add(criteriaBuilder.equal(root.get("specId"), terminalMessageSpec.getSpecId()));
                    }
                    if (!StringUtils.isEmpty(terminalMessageSpec.getMessageTopic())) {
                        list.add(criteriaBuilder.equal(root.get("messageTopic"), terminalMessageSpec.getMessageTopic()));
                    }
                    if(!StringUtils.isEmpty(terminalMessageSpec.getMessageCode())) {
                        list.add(criteriaBuilder.equal(root.get("messageCode"), terminalMessageSpec.getMessageCode()));
                    }
                }
                // Always added, so only specs whose specCode starts with MESSAGE_TYPE_UP are
                // returned, e.g. MESSAGE_TYPE_UP_A matches but ABC does not.
                list.add(criteriaBuilder.like(root.get("specCode"),"MESSAGE_TYPE_UP%"));
                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };
        return terminalMessageSpecRepository.findAll(specification);
    }


    @Override
    public List<TerminalMessageSpec> findTerminalMessageSpecBySpecCode(String specCode) {
        // Null or empty falls back to MESSAGE_TYPE_UP; the code is then used as a LIKE prefix, so
        // "ABC" queries "ABC%".
        if(StringUtils.isEmpty(specCode)){
            specCode="MESSAGE_TYPE_UP";
        }
        return terminalMessageSpecRepository.findBySpecCodeLike(specCode+"%");
    }

    @Override
    public List<TerminalMessageSpec> findByResourceSpecIdAndMessageSpecType(Long resourceSpecId, String messageSpecType) {
        return terminalMessageSpecRepository.findByResourceSpecIdAndMessageSpecTypeLike(resourceSpecId,messageSpecType+"%");
    }

    @Override
    public List<TerminalMessageSpec> findBaseMessageSpecByMessageSpecType(String messageSpecType){
        return terminalMessageSpecRepository.findByMessageSpecTypeAndResourceSpecIdIsNull(messageSpecType);
    }

    /**
     * Evicts every entry of both caches, not one key, because a saved spec can change the result
     * of any cached lookup, including list lookups keyed on only one of topic or resourceSpecId.
     */
    @CacheEvict(cacheNames = {"terminalMessageSpec", "terminalMessageSpecDto"}, allEntries = true)
    @Override
    public TerminalMessageSpec saveTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec) {
        // Both messageTopic and resourceSpecId must be present before the entity is written.
        if (terminalMessageSpec.getMessageTopic() == null || "".equals(terminalMessageSpec.getMessageTopic()) || terminalMessageSpec.getResourceSpecId() == null ||
                "".equals(terminalMessageSpec.getResourceSpecId())) {
            throw new BaseException("参数不能为空");
        }
        return terminalMessageSpecRepository.save(terminalMessageSpec);
    }

    @CacheEvict(cacheNames = {"terminalMessageSpec", "terminalMessageSpecDto"}, allEntries = true)
    @Override
    public void deleteTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec) {
        if (terminalMessageSpec.getMessageTopic() == null || "".equals(terminalMessageSpec.getMessageTopic()) || terminalMessageSpec.getResourceSpecId() == null ||
                "".equals(terminalMessageSpec.getResourceSpecId())) {
            throw new BaseException("参数不能为空");
        }
        // The stored row is located by topic and resourceSpecId and that entity is deleted, so
        // other fields in the request, including specId, play no part.
        TerminalMessageSpec storedTerminalMessageSpec = findByMessageTopicAndResoureSpecId(terminalMessageSpec.getMessageTopic(),terminalMessageSpec.getResourceSpecId());
        if (storedTerminalMessageSpec == null) {
            throw new BaseException("该产品不存在此topic");
        }
        terminalMessageSpecRepository.delete(storedTerminalMessageSpec);
    }

    @Override
    public TerminalMessageSpec findTerminalMessageSpecById(Long specId) {
        return terminalMessageSpecRepository.findTerminalMessageSpecBySpecId(specId);
    }

    @Override
    public TerminalMessageSpec findTerminalMessageSpecOrMessageTopic(Long specId, String messageTopic) {
        return terminalMessageSpecRepository.findBySpecIdOrMessageTopic(specId,messageTopic);
    }


    @Override
    public TerminalMessageSpec findByMessageTopic(String messageTopic) {
        return terminalMessageSpecRepository.findByMessageTopic(messageTopic);
    }

    @Caching(
            cacheable = {
                    @Cacheable(value = "terminalMessageSpec",key = "#messageTopic+'-'+#resourceSpecId")
            })
    @Override
    public TerminalMessageSpec findByMessageTopicAndResoureSpecId(final String messageTopic,final Long resourceSpecId) {
        // Either filter is dropped when its argument is null or empty, so a null resourceSpecId
        // searches by topic alone.
        Specification<TerminalMessageSpec> specification = new Specification<TerminalMessageSpec>() {

            @Override
            public Predicate toPredicate(Root<TerminalMessageSpec> root,
                                         CriteriaQuery<?> criteriaQuery,
                                         CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<Predicate>();

                if (!StringUtils.isEmpty(messageTopic)) {
                    list.add(criteriaBuilder.equal(root.get("messageTopic"), messageTopic));
                }

                if(!StringUtils.isEmpty(resourceSpecId)) {
                    list.add(criteriaBuilder.equal(root.get("resourceSpecId"), resourceSpecId));
                }

                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };

        // findOne returns an empty Optional, mapped to null, when nothing matches, and throws when
        // the criteria match more than one row, e.g. both arguments empty while the table holds
        // several specs.
        return terminalMessageSpecRepository.findOne(specification).orElse(null);
    }

    @Override
    public TerminalMessageSpec findByMessageTopicAndResourceSpecIdAndSpecIdNot(String messageTopic, Long resourceSpecId,Long specId) {
        return terminalMessageSpecRepository.findByMessageTopicAndResourceSpecIdAndSpecIdNot(messageTopic,resourceSpecId,specId);
    }

    @Override
    public TerminalMessageSpec findByMessageCodeAndResourceSpecIdAndSpecIdNot(String messageCode, Long resourceSpecId,Long specId) {
        return terminalMessageSpecRepository.findByMessageCodeAndResourceSpecIdAndSpecIdNot(messageCode,resourceSpecId,specId);
    }

    /**
     * Uses '_' as separator and its own cache, so these list results never share entries with the
     * single-result lookup's "topic-resourceSpecId" keys.
     */
    @Caching(
            cacheable = {
                    @Cacheable(cacheNames = "terminalMessageSpecDto",key = "#messageTopic+'_'+#resourceSpecId")
            })
    @Override
    public List<TerminalMessageSpec> findByMessageTopicOrResoureSpecId(final String messageTopic,final Long resourceSpecId) {
        // Filters are ANDed exactly as in findByMessageTopicAndResoureSpecId; only the return
        // shape differs, a list of all matches.
        Specification<TerminalMessageSpec> specification = new Specification<TerminalMessageSpec>() {

            @Override
            public Predicate toPredicate(Root<TerminalMessageSpec> root,
                                         CriteriaQuery<?> criteriaQuery,
                                         CriteriaBuilder criteriaBuilder) {
                List<Predicate> list = new ArrayList<Predicate>();

                if (!StringUtils.isEmpty(messageTopic)) {
                    list.add(criteriaBuilder.equal(root.get("messageTopic"), messageTopic));
                }

                if(!StringUtils.isEmpty(resourceSpecId)) {
                    list.add(criteriaBuilder.equal(root.get("resourceSpecId"), resourceSpecId));
                }

                Predicate[] p = new Predicate[list.size()];
                return criteriaBuilder.and(list.toArray(p));
            }
        };

        return terminalMessageSpecRepository.findAll(specification);
    }

    /**
     * 根据逗号分隔的消息规格id查询specId、specName和messageTopic
     * @param terminalMessageSpec
     * @return
     */
    @Override
    public List<TerminalMessageSpec> findTerminalMessageSpecByMessageSpecIdsOrTopics(TerminalMessageSpec terminalMessageSpec){
        CheckSqlInjection.checkObject(terminalMessageSpec);
        String messageSpecIds = terminalMessageSpec == null ? null : terminalMessageSpec.getMessageSpecIds();
        // With no ids given the array stays one null element, which the loop skips, leaving
        // specIdList empty so the method returns null.
        String[] messageSpecIdArr= new String[1] ;
        if(!StringUtils.isEmpty(messageSpecIds)){
            // e.g. "3, 7" splits into "3" and " 7", trimmed to ids 3 and 7; a string of only
            // commas splits into an empty array, which skips the IN filter and selects every row.
            messageSpecIdArr = messageSpecIds.split(",");
        }

        // The left join keeps message specs with no cb_spec row, whose specName then comes back
        // null; the column aliases must equal TerminalMessageSpec property names for aliasToBean
        // below.
        StringBuilder sqlStr = new StringBuilder("select cms.SPEC_ID specId,cs.SPEC_NAME specName,cms.MESSAGE_TOPIC messageTopic from cb_message_spec cms left join cb_spec cs on ");
        sqlStr.append(" cms.SPEC_ID  = cs.SPEC_ID  ")
                .append(" where 1=1 ");
        List<Long> specIdList = new ArrayList<Long>();
        if(messageSpecIdArr.length!=0) {
            for (String sp : messageSpecIdArr) {
                if (sp != null && !StringUtils.isEmpty(sp.trim())) {
                    // A non-numeric entry throws NumberFormatException, which propagates to the
                    // caller.
                    specIdList.add(Long.valueOf(sp.trim()));
                }
            }
            if (specIdList.isEmpty()) {
                // Ids were supplied but none was usable, so no query runs.
                return null;
            }
            sqlStr.append(" and  cms.SPEC_ID  in (:specIds)  ");
        }
        Query query  = entityManager.createNativeQuery(sqlStr.toString());
        if (!specIdList.isEmpty()) {
            // The id list is bound as a parameter and expanded for the IN clause, so ids are never
            // concatenated into the SQL text.
            query.setParameter("specIds", specIdList);
        }
        // Declaring scalar types maps the columns to Long and String and makes aliasToBean fill
        // only specId, specName and messageTopic on new TerminalMessageSpec objects; all other
        // fields keep their defaults.
        query.unwrap(SQLQuery.class)
                .addScalar("specId", StandardBasicTypes.LONG)
                .addScalar("specName", StandardBasicTypes.STRING)
                .addScalar("messageTopic", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(TerminalMessageSpec.class));

        List<TerminalMessageSpec> list = query.getResultList();
        // No rows gives null, not an empty list, matching the early returns above.
        if(list!=null&&list.size()!=0){
            return list;
        }
        return null;
    }

    @Override
    public TerminalMessageSpec findBySpecIdAndResourceSpecId(Long specId, Long resourceSpecId) {
        return terminalMessageSpecRepository.findBySpecIdAndResourceSpecId(specId, resourceSpecId);
    }

    /**
     * Same full eviction as save and delete, since removing a spec by id can invalidate any cached
     * topic lookup.
     */
    @CacheEvict(cacheNames = {"terminalMessageSpec", "terminalMessageSpecDto"}, allEntries = true)
    @Override
    public void deleteBySpecId(Long specId) {
        terminalMessageSpecRepository.deleteById(specId);
    }

    @Override
    public TerminalMessageSpec findByMessageCodeAndResourceSpecId(String messageCode, Long resourceSpecId) {
        return terminalMessageSpecRepository.findByMessageCodeAndResourceSpecId(messageCode,resourceSpecId);
    }

    @Override
    public TerminalMessageSpec findBySpecId(Long specId) {
        // Returns null without querying when specId is null.
        if(StringUtils.isEmpty(specId)){
            return null;
        }
        return terminalMessageSpecRepository.findTerminalMessageSpecBySpecId(specId);
    }


    @Override
    public Map findTerminalMessageSpecParamsJsonById(TerminalMessageSpec terminalMessageSpec){

        if(terminalMessageSpec!=null) {
            // A null argument returns null (below), and so does one without specId.
            if (terminalMessageSpec.getSpecId() == null) {
                return null;
            }
            // A spec that is not found (null from the lookup) yields an empty map; other errors,
            // such as a failed query, propagate.
            try {
                terminalMessageSpec = findBySpecId(terminalMessageSpec.getSpecId());
                List<BusinessSpecCharacteristicUse> businessSpecCharacteristicUses = terminalMessageSpec.getBusinessSpecCharacteristicUses();
                Map tempMap = new HashMap();
                if(businessSpecCharacteristicUses!=null) {
                    for (BusinessSpecCharacteristicUse businessSpecCharacteristicUse : businessSpecCharacteristicUses) {
                        // Each use names a characteristic spec by charSpecId; the first one that
                        // resolves to null ends the loop and returns the codes gathered so far.
                        CharacteristicSpec characteristicSpec = characteristicSpecService.acquireCharacteristicSpec(businessSpecCharacteristicUse.getCharSpecId());
                        if (characteristicSpec == null) {
                            return tempMap;
                        }
                        String code = characteristicSpec.getCharSpecCode();
                        // Values are empty strings, so the map lists parameter codes only;
                        // duplicate codes collapse into one key, e.g. uses resolving to temp, temp
                        // and hum give {temp=, hum=}.
                        tempMap.put(code, "");
                    }
                    return tempMap;
                }
                return tempMap;
            } catch (NullPointerException e) {
                return new HashMap<>();
            }
        }
        return null;
    }
}

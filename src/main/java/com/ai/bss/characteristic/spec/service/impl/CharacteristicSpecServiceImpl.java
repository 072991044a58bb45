/*
 * Looks up a characteristic by primary key through the JPA EntityManager.
 */
package com.ai.bss.characteristic.spec.service.impl;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.characteristic.spec.service.CharacteristicSpecService;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CharacteristicSpecServiceImpl implements CharacteristicSpecService {

    @Autowired
    EntityManager entityManager;

    @Override
    public CharacteristicSpec acquireCharacteristicSpec(Long charSpecId) {
        // EntityManager.find returns null when no row has this id, which gives the interface its
        // null result; a null id makes find throw IllegalArgumentException instead.
        return entityManager.find(CharacteristicSpec.class, charSpecId);
    }
}

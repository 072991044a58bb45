package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;

import java.beans.PropertyDescriptor;
import java.util.regex.Pattern;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Refuses objects whose String properties carry SQL-injection text.
 */
public class CheckSqlInjection {

    private static final Pattern INJECTION = Pattern.compile(
            "['\";]|--|/\\*|\\b(select|insert|update|delete|drop|union|exec)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Throws BaseException when a String property holds a quote, a semicolon, "--", "/*" or a
     * whole-word SQL keyword; a null object passes.
     */
    public static void checkObject(Object object) {
        if (object == null) {
            return;
        }
        for (PropertyDescriptor property : BeanUtils.getPropertyDescriptors(object.getClass())) {
            if (property.getPropertyType() == String.class && property.getReadMethod() != null) {
                Object value = ReflectionUtils.invokeMethod(property.getReadMethod(), object);
                if (value != null && INJECTION.matcher((String) value).find()) {
                    throw new BaseException("参数含有非法字符");
                }
            }
        }
    }
}

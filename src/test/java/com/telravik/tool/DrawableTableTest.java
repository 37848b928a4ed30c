/*
 * Checks that the drawable id classes of seven modules hold only public static final int fields
 * whose values lie in the 0x7f07 table. It also checks that the ids rise strictly in name order,
 * both within each module and across the merged table. The ids helper reads each class by
 * reflection, and assertRiseInNameOrder checks the order. A switch in nameOf shows that selected
 * ids are compile-time constants with the expected values.
 */
package com.telravik.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class DrawableTableTest {

    /**
     * Both the parameterized test, through modules(), and the shared-table test iterate this
     * array, so a class added here is checked by both.
     */
    private static final Class<?>[] MODULES = {
        com.telravik.tool.R$drawable.class,
        com.telravik.tool.base.R$drawable.class,
        com.telravik.tool.core.R$drawable.class,
        com.telravik.tool.router.R$drawable.class,
        com.cyridor.yun.support.R$drawable.class,
        com.solrivex.launch.R$drawable.class,
        com.tool.shortcut.R$drawable.class,
    };

    static Stream<Class<?>> modules() {
        return Stream.of(MODULES);
    }

    /** Reads every declared field of one module, checking that each is a public static final int. */
    private static TreeMap<String, Integer> ids(Class<?> module) throws IllegalAccessException {
        // The TreeMap iterates names in String.compareTo order, which is the order
        // assertRiseInNameOrder walks.
        TreeMap<String, Integer> ids = new TreeMap<>();
        for (Field field : module.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            assertTrue(Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
                    && Modifier.isFinal(modifiers) && field.getType() == int.class,
                    module.getName() + "." + field.getName() + " is not a public static final int");
            // The null receiver works because the assertion above already failed for any instance
            // or non-int field.
            ids.put(field.getName(), field.getInt(null));
        }
        return ids;
    }

    /** Checks that the ids rise strictly in the String order of their names, so none repeats. */
    private static void assertRiseInNameOrder(String where, Map<String, Integer> byName) {
        String previousName = null;
        // Starting at Integer.MIN_VALUE lets the first entry pass with any id except MIN_VALUE
        // itself.
        int previousId = Integer.MIN_VALUE;
        for (Map.Entry<String, Integer> entry : byName.entrySet()) {
            // The strict comparison makes two names with equal ids fail: names a and b, both
            // 0x7f070001, fail at b.
            assertTrue(entry.getValue() > previousId, where + ": " + entry.getKey() + " = 0x"
                    + Integer.toHexString(entry.getValue()) + " does not rise above " + previousName);
            previousName = entry.getKey();
            previousId = entry.getValue();
        }
    }

    @ParameterizedTest
    @MethodSource("modules")
    void eachModuleHoldsConstantIdsOfTheDrawableTableRisingInNameOrder(Class<?> module)
            throws IllegalAccessException {
        TreeMap<String, Integer> ids = ids(module);
        // An empty class would pass both loops without checking anything, so it is rejected here.
        assertTrue(ids.size() > 0, module.getName() + " declares no id");
        for (Map.Entry<String, Integer> entry : ids.entrySet()) {
            // The unsigned shift keeps the top 16 bits without sign extension: 0x7f070358 >>> 16
            // is 0x7f07.
            assertEquals(0x7f07, entry.getValue() >>> 16,
                    module.getName() + "." + entry.getKey() + " lies outside the 0x7f07 table");
        }
        assertRiseInNameOrder(module.getName(), ids);
    }

    @Test
    void allModulesNameIdsOfOneSharedTable() throws IllegalAccessException {
        TreeMap<String, Integer> table = new TreeMap<>();
        for (Class<?> module : MODULES) {
            for (Map.Entry<String, Integer> entry : ids(module).entrySet()) {
                // put returns the id an earlier module gave the same name, and the same name must
                // map to the same id in every module.
                Integer earlier = table.put(entry.getKey(), entry.getValue());
                if (earlier != null) {
                    assertEquals(earlier, entry.getValue(),
                            entry.getKey() + " differs in " + module.getName());
                }
            }
        }
        // Checking the union also catches different names in different modules that share one id.
        assertRiseInNameOrder("shared table", table);
    }

    /** Compiles only while the case labels, from three modules, are compile-time constants. */
    private static String nameOf(int id) {
        // Case labels must be distinct constant expressions, so two equal values among these four
        // ids would also stop compilation.
        switch (id) {
            case com.tool.shortcut.R$drawable.abc_ab_share_pack_mtrl_alpha:
                return "abc_ab_share_pack_mtrl_alpha";
            case com.tool.shortcut.R$drawable.abc_vector_test:
                return "abc_vector_test";
            case com.solrivex.launch.R$drawable.avd_hide_password:
                return "avd_hide_password";
            case com.telravik.tool.core.R$drawable.xysdk_white_bg:
                return "xysdk_white_bg";
            default:
                return null;
        }
    }

    @Test
    void idsAreConstantsWithTheValuesTheCommentsState() {
        assertEquals("abc_ab_share_pack_mtrl_alpha", nameOf(0x7f070006));
        assertEquals("abc_vector_test", nameOf(0x7f070054));
        assertEquals("avd_hide_password", nameOf(0x7f070076));
        assertEquals("xysdk_white_bg", nameOf(0x7f070358));
        // 0x7f070055 matches no label, so the default branch returns null.
        assertNull(nameOf(0x7f070055));
    }
}

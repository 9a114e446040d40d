/*
 * Keeps a two-way map between Java types and short names. Boxed types use single JVM descriptor
 * letters, such as "I" for Integer. Arrays use "[" plus a lowercase letter for primitive element
 * types and an uppercase letter for boxed ones: "[i" is int[] and "[I" is Integer[]. Names outside
 * the table are treated as class names and loaded with Class.forName. getTypeToken turns a name
 * into a Gson TypeToken, and an unknown class surfaces as an IOException thrown without a throws
 * clause.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TypeNameRegistry {

    public static final TypeNameRegistry INSTANCE = new TypeNameRegistry();
    /**
     * Holds 25 entries in insertion order; typeByName is built from it only once in the
     * constructor, so entries added later have no reverse mapping.
     */
    public final LinkedHashMap<Type, String> nameByType = new LinkedHashMap<>();
    private final LinkedHashMap<String, Type> typeByName = new LinkedHashMap<>();

    public TypeNameRegistry() {
        nameByType.put(String.class, "string");
        nameByType.put(Integer.class, "I");
        nameByType.put(Long.class, "J");
        nameByType.put(Float.class, "F");
        nameByType.put(Double.class, "D");
        nameByType.put(Character.class, "C");
        nameByType.put(Boolean.class, "Z");
        nameByType.put(Byte.class, "B");
        nameByType.put(Short.class, "S");
        nameByType.put(int[].class, "[i");
        nameByType.put(Integer[].class, "[I");
        nameByType.put(long[].class, "[j");
        nameByType.put(Long[].class, "[J");
        nameByType.put(float[].class, "[f");
        nameByType.put(Float[].class, "[F");
        nameByType.put(double[].class, "[d");
        nameByType.put(Double[].class, "[D");
        nameByType.put(char[].class, "[c");
        nameByType.put(Character[].class, "[C");
        nameByType.put(boolean[].class, "[z");
        nameByType.put(Boolean[].class, "[Z");
        nameByType.put(byte[].class, "[b");
        nameByType.put(Byte[].class, "[B");
        nameByType.put(short[].class, "[s");
        nameByType.put(Short[].class, "[S");
        // Every name in the table is distinct, so the inverse map keeps all 25 entries.
        for (Map.Entry<Type, String> e : nameByType.entrySet()) {
            typeByName.put(e.getValue(), e.getKey());
        }
    }

    public static boolean isKnownType(String typeName) {
        // Uses the shared INSTANCE; Class.forName also initializes the class it finds.
        if (INSTANCE.typeByName.containsKey(typeName)) {
            return true;
        }
        try {
            Class.forName(typeName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private Type resolveType(String typeName) {
        Type type = typeByName.get(typeName);
        if (type != null) {
            return type;
        }
        try {
            // An unknown name ends up as an IOException that wraps the ClassNotFoundException.
            type = Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked exception without declaring it
            throw sneakyThrow(new IOException(e));
        }
        return type;
    }

    public final TypeToken getTypeToken(String typeName) {
        // Returns a raw TypeToken for the resolved type.
        return TypeToken.get(resolveType(typeName));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

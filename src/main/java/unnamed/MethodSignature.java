package unnamed;

import java.util.StringJoiner;

public final class MethodSignature {

    /**
     * Describes a method as its name and parameter type names, for example "add(int,int)".
     */
    public static String describe(String name, Class<?>[] parameterTypes) {
        StringJoiner signature = new StringJoiner(",", name + "(", ")");
        for (Class<?> type : parameterTypes) {
            signature.add(type.getTypeName());
        }
        return signature.toString();
    }
}

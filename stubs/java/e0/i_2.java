// Stand-in for the Facebook SDK's CallbackManager, made by its factory i_2.a_2.a().
package e0;

public class i_2 {
    public static class a_2 {
        public static i_2 a() {
            return new i_2();
        }
    }
}

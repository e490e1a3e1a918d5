/* Stand-in for Spell Engine's EntityTints: the tint of the entity being drawn, applied to packed ARGB colours. */
package net.spell_engine.api.effect;

public final class EntityTints {
    private EntityTints() {
    }

    public static final class Current {
        private static int tint = -1;

        private Current() {
        }

        public static void set(int argb) {
            tint = argb;
        }

        /** Multiplies each channel of the colour by the tint's. */
        public static int apply(int color) {
            int tinted = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                tinted |= (color >>> shift & 0xFF) * (tint >>> shift & 0xFF) / 255 << shift;
            }
            return tinted;
        }
    }
}

// Stand-in for the Torch SDK's video options.
package com.ak.torch.core.loader;

public class TorchVideoOption {
    private final boolean autoPlay;
    private final boolean sound;

    private TorchVideoOption(boolean autoPlay, boolean sound) {
        this.autoPlay = autoPlay;
        this.sound = sound;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean getSound() {
        return sound;
    }

    public static class Builder {
        private boolean autoPlay;
        private boolean sound;

        /** The stand-in shows no label. */
        public Builder setLabelText(String text) {
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setSound(boolean sound) {
            this.sound = sound;
            return this;
        }

        public TorchVideoOption build() {
            return new TorchVideoOption(autoPlay, sound);
        }
    }
}

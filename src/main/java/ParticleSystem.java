import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Simple particle effect drawn with recolored flame frames.
class ParticleSystem {
    /**
     * Fixed-size pool: start and moveTowards only reinitialize these particles and never add or
     * remove any.
     */
    Particle[] particles;       // particle pool
    boolean active;             // system is running
    int mode;                   // 2 = particles move and the system expires
    int offsetX, offsetY;       // global draw offset
    int windStrength;           // base particle speed
    int windRange;              // random vertical speed range
    int reserve;                // unused
    public int timer;           // remaining life in frames (mode 2)
    int limit;                  // stored, not used
    int bound;                  // stored, not used
    int spare;                  // unused
    int fadeStep;               // unused
    int extra;                  // unused
    /**
     * draw indexes these by life / 5, up to frame 3, so a particle is drawn while its life is 2 or
     * more; for example, life 15 and above picks frame 3 and life 7 picks frame 1.
     */
    Image[] flameFrames;        // recolored frames of the first image, drawn for kind 1
    Image[] flameFramesAlt;     // recolored frames of the second image, drawn for kind 2

    /**
     * Both images are recolored once here, so paint only has to pick a prebuilt frame.
     */
    public ParticleSystem(int mode, int count, int windStrength, int windRange, Image image, Image altImage,
            int reserved, int limit, int bound) {
        // Pre-colorize each flame image into 4 phases (0,1,2,3 -> ramp)
        flameFrames = new Image[4];
        flameFrames[0] = MediaUtil.recolorImage(image, 0xffffff, 160, 0);
        flameFrames[1] = MediaUtil.recolorImage(image, 0xffffff, 60, 0);
        flameFrames[2] = MediaUtil.recolorImage(image, 0xffffff, 30, 0);
        flameFrames[3] = MediaUtil.recolorImage(image, 0xffffff, 0, 0);

        flameFramesAlt = new Image[4];
        flameFramesAlt[0] = MediaUtil.recolorImage(altImage, 0xffffff, 160, 0);
        flameFramesAlt[1] = MediaUtil.recolorImage(altImage, 0xffffff, 60, 0);
        flameFramesAlt[2] = MediaUtil.recolorImage(altImage, 0xffffff, 30, 0);
        flameFramesAlt[3] = MediaUtil.recolorImage(altImage, 0xffffff, 0, 0);

        this.mode = mode;
        particles = new Particle[count];
        active = false;
        this.windStrength = windStrength;
        this.windRange = windRange;
        this.limit = limit;
        this.bound = bound;
        for (int i = 0; i < particles.length; i++)
            particles[i] = new Particle();
    }

    /**
     * Only mode 2 moves particles and counts down. In any other mode an active system stays frozen
     * until stop is called.
     */
    public void update() {
        if (!active)
            return;
        for (int i = 0; i < particles.length; i++)
            // mode 2 moves particles each frame
            if (mode == 2)
                particles[i].advance();

        if (mode == 2) {
            timer--;
            if (timer <= 0)
                active = false; // stops once the timer runs out
        }
    }

    /**
     * particles is null afterwards, so update and paint must not run on an active system after
     * this.
     */
    public void release() {
        flameFrames = null;
        flameFramesAlt = null;
        particles = null;
    }

    public void paint(Graphics g) {
        if (!active)
            return;
        for (int i = 0; i < particles.length; i++)
            particles[i].draw(g);

    }

    public void stop() {
        active = false;
    }

    /**
     * Offsets are added only at draw time. Particle coordinates are left unchanged, and start
     * resets the offsets to 0.
     */
    public void shift(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    // Activates the system and gives every particle a new life and velocity
    public void start(int frames) {
        active = true;
        // The timer is set before the loop because each particle's life is derived from it.
        if (mode == 2)
            timer = frames;
        for (int i = 0; i < particles.length; i++) {
            if (mode == 2) {
                // Number of frames particle will be alive
                particles[i].life = MediaUtil.randomRange(timer / 2, timer + 1);
                particles[i].kind = MediaUtil.randomRange(1, 3);
                // Determines the dx and dy of particle depending on its kind
                if (particles[i].kind <= 2) {
                    particles[i].dx = (MediaUtil.randomInt(windStrength) / 2);
                    // This keeps the speed near windStrength while pointing upward. For example,
                    // strength 10 and dx 4 give dy = -isqrt(84) = -9.
                    particles[i].dy = -MediaUtil.isqrt(windStrength * windStrength - particles[i].dx * particles[i].dx);
                } else {
                    particles[i].dy = MediaUtil.randomRange(-windRange, 1);
                    particles[i].dx = MediaUtil.randomInt(windStrength / 2);
                }
            }
        }

        offsetX = 0;
        offsetY = 0;
    }

    public void setWind(int strength, int range) {
        windStrength = strength;
        windRange = range;
    }

    // Spreads the particles along the line from (x1, y1) to (x2, y2)
    public void moveTowards(int x1, int y1, int x2, int y2) {
        if (x1 == x2) {
            for (int i = 0; i < particles.length; i++) {
                particles[i].x = x1;
                particles[i].y = MediaUtil.randomRange(y1, y2 + 1);
            }

        } else if (y1 == y2) {
            for (int i = 0; i < particles.length; i++) {
                particles[i].x = MediaUtil.randomRange(x1, x2 + 1);
                particles[i].y = y1;
            }

        } else {
            // Otherwise, the particles lie on a diagonal line
            int deltaX = x1 - x2;
            int deltaY = y1 - y2;
            // Integer form of the line through both ends. For (0,10) to (10,20), intercept = 10
            // and x = (y - 10) * -10 / -10 = y - 10. Integer division truncates, so points are
            // approximate.
            int intercept = y1 - (y1 - y2) * x1 / (x1 - x2);

            // Both deltas are nonzero here because the two earlier branches handle equal x and
            // equal y.
            for (int i = 0; i < particles.length; i++) {
                // Random y between both end points, x taken from the line
                if (y1 <= y2)
                    particles[i].y = MediaUtil.randomRange(y1, y2 + 1);
                else
                    particles[i].y = MediaUtil.randomRange(y2, y1 + 1);
                particles[i].x = (particles[i].y - intercept) * deltaX / deltaY;
            }

        }
    }

    class Particle {
        int x;      // x
        int y;      // y
        int life;   // remaining frames
        int dx;     // dx
        int dy;     // dy
        int kind;   // kind (1 and 2 are drawn)

        public Particle() {
        }

        // Advances particle and returns true if alive
        public boolean advance() {
            life--;
            if (life <= 0)
                return false;
            // At life 13, a moving kind 1 or 2 particle reverses its horizontal direction, slows
            // to a step of 2 and drifts up by 1, so the flame curls back before it fades.
            if (life == 13 && kind <= 2) {
                if (dx > 0) {
                    dx = -2;
                } else if (dx < 0)
                    dx = 2;
                dy = -1;
            }
            x += dx;
            y += dy;
            // This applies to particle y before offsetY is added. The particle will not be drawn
            // again.
            if (y > 180)
                life = 0;
            return true;
        }

        public void draw(Graphics g) {
            // Particles with life of 1 or less, and every kind other than 1 and 2, are never
            // drawn.
            if (life <= 1)
                return;
            if (kind == 2) {
                // The anchor 17 is TOP | HCENTER, so x is the horizontal center of the frame.
                g.drawImage(flameFramesAlt[Math.min(life / 5, 3)], x + offsetX, y
                        + offsetY, 17);
            } else if (kind == 1) {
                g.drawImage(flameFrames[Math.min(life / 5, 3)], x + offsetX, y + offsetY,
                        17);
            }
        }
    }
}

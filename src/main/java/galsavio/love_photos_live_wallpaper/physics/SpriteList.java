/*
 * Runs a simple physics step for the wallpaper: leaf sprites are pulled toward each active mass
 * and pushed away from the repeller that follows the touch values, then damped, moved by elapsed
 * time and kept inside the screen. All state is static and shared with the rest of the app. New
 * masses and sprites go into pending lists that are merged only at the start of update, so code
 * that adds during the loops, such as FallingSprite.draw queueing a replacement mass, never
 * changes a list being iterated. Call reset before the first update so that the repeller is in the
 * mass list.
 */
package galsavio.love_photos_live_wallpaper.physics;

import galsavio.love_photos_live_wallpaper.sprites.Decal;
import galsavio.love_photos_live_wallpaper.sprites.FallingSprite;
import galsavio.love_photos_live_wallpaper.sprites.LeafSprite;
import galsavio.love_photos_live_wallpaper.sprites.RepellerSprite;

import java.util.ArrayList;

// class containing a list of masses
public class SpriteList {



    /**
     * The touch position and strength are copied into the repeller at the start of each update.
     */
    public static float touchX;

    public static float touchY;

    public static float touchMass;

    /**
     * Attracting bodies, led by the repeller after reset; each active sprite is tested against
     * every one of them in update.
     */
    public static ArrayList<FallingSprite> masses = new ArrayList<FallingSprite>();


    public static ArrayList<LeafSprite> sprites = new ArrayList<LeafSprite>();

    public static ArrayList<Decal> decals = new ArrayList<Decal>();


    private static ArrayList<FallingSprite> pendingMasses = new ArrayList<FallingSprite>();


    private static ArrayList<LeafSprite> pendingSprites = new ArrayList<LeafSprite>();

    private static ArrayList<Decal> pendingDecals = new ArrayList<Decal>();

    static long currentTime;

    static long deltaTime;


    // struct representing the finger
    private static RepellerSprite repeller = new RepellerSprite();


    public static boolean paused = false;

    /**
     * Empties every list, live and pending, then puts the repeller back as the first mass,
     * inactive until update sets its state.
     */
    public static void reset() {
        masses.clear();
        sprites.clear();
        decals.clear();

        pendingMasses.clear();
        pendingSprites.clear();
        pendingDecals.clear();


        repeller.inactive = true;
        masses.add(repeller);
    }

    // add mass
    public static void addMass(FallingSprite mass) {
        pendingMasses.add(mass);
    }

    private static void addDecal(Decal decal) {
        decals.add(decal);
    }

    /**
     * Queued like masses, so the sprite joins the simulation on the next update.
     */
    public static void addSprite(LeafSprite sprite) {

        pendingSprites.add(sprite);

    }

    /**
     * Zero means no step has run yet, and update uses this to skip its first call.
     */
    private static long lastTime = 0;

    // update sprite speeds according to the gravity fields of the masses
    public static void update() {


        currentTime = System.currentTimeMillis();
        deltaTime = currentTime - lastTime;
        long previousTime = lastTime;
        lastTime = currentTime;

        // The first call only records the time, because a delta measured from 0 would be the whole
        // epoch in milliseconds and would throw every sprite across the screen.
        if (previousTime == 0)
            return;

        repeller.x = touchX;
        repeller.y = touchY;
        repeller.mass = touchMass;


        // The repeller takes part only while paused is true; otherwise the loop below skips it.
        repeller.inactive = !paused;



        // loop through pending masses
        if (pendingMasses.size() > 0) {
            for (FallingSprite mass : pendingMasses) {
                // commit the mass
                commitMass(mass);
            }
            // remove all pending masses from list
            pendingMasses.clear();
        }



        if (pendingSprites.size() > 0) {
            for (LeafSprite sprite : pendingSprites) {
                // commit the sprite
                commitSprite(sprite);
            }
            // remove all pending sprites from list
            pendingSprites.clear();
        }


        if (pendingDecals.size() > 0) {
            for (Decal decal : pendingDecals) {
                // commit the decal
                addDecal(decal);
            }
            // remove all pending decals from list
            pendingDecals.clear();
        }



        // loop through all sprites
        for (LeafSprite sprite : sprites) {


            if (sprite.inactive)
                continue;
            // loop through all masses
            for (FallingSprite mass : masses) {


                if (mass.inactive)
                    continue;

                // force exerted by the gravity field of the current mass on the current sprite

                float dx = Math.abs(mass.x - sprite.x);
                float dy = Math.abs(mass.y - sprite.y);

                double distance = Math.sqrt (Math.pow(dx,2) + Math.pow (dy,2));
                // dx and dy are absolute, so theta lies between 0 and π/2, and the quadrant tests
                // below supply the direction.
                double theta = Math.acos(dx / distance);

                // Force falls off with distance to the power 1.5 and is capped at 100. For a mass
                // of 10 at distance 100: 10 × 1000 / 1000 = 10.
                double force = mass.mass * 1000 / Math.pow(distance, 1.5);
                if (force > 100)
                    force = 100;


                // x component of force vector
                double forceX;

                // y component of force vector
                double forceY;

                forceX = Math.cos(theta) * force;
                forceY = Math.sin(theta) * force;

                // the repeller pushes sprites away instead of attracting them

                if (mass instanceof RepellerSprite) {

                    forceX = -forceX;
                    forceY = -forceY;
                }


                // Each branch adds the components pointing toward the mass for the sprite's
                // quadrant. A sprite that shares an x or a y with the mass matches no branch and
                // gets no push from that mass this step.
                if (sprite.x < mass.x && sprite.y > mass.y) {

                    sprite.velocityX += forceX;
                    sprite.velocityY -= forceY;
                }
                else if (sprite.x < mass.x && sprite.y < mass.y) {

                    sprite.velocityX += forceX;
                    sprite.velocityY += forceY;
                }
                else if (sprite.x > mass.x && sprite.y < mass.y) {

                    sprite.velocityX -= forceX;
                    sprite.velocityY += forceY;
                }
                else if (sprite.x > mass.x && sprite.y > mass.y) {

                    sprite.velocityX -= forceX;
                    sprite.velocityY -= forceY;
                }
            }
            // damp the velocity by 5% per update

            if (sprite.velocityX != 0) {
                // Shrinks the speed by 5% toward zero without changing its sign, so 20 becomes 19;
                // if the step would cross zero, the speed is set to 0.
                if (sprite.velocityX > 0 && sprite.velocityX - Math.abs(sprite.velocityX * 0.05f) >= 0)
                    sprite.velocityX -= Math.abs(sprite.velocityX * 0.05f);
                else if (sprite.velocityX < 0 && sprite.velocityX + Math.abs(sprite.velocityX * 0.05f) <= 0)
                    sprite.velocityX += Math.abs(sprite.velocityX * 0.05f);
                else
                    sprite.velocityX = 0;
            }

            if (sprite.velocityY != 0) {
                if (sprite.velocityY > 0 && sprite.velocityY - Math.abs(sprite.velocityY * 0.05f) >= 0)
                    sprite.velocityY -= Math.abs(sprite.velocityY * 0.05f);
                else if (sprite.velocityY < 0 && sprite.velocityY + Math.abs(sprite.velocityY * 0.05f) <= 0)
                    sprite.velocityY += Math.abs(sprite.velocityY * 0.05f);
                else
                    sprite.velocityY = 0;
            }

            // move the sprite by its velocity over the elapsed time

            sprite.x += sprite.velocityX * (deltaTime / 1000.0);
            // Velocity is in pixels per second: at 200 with a 16 ms step, y moves 3.2 pixels.
            sprite.y += sprite.velocityY * (deltaTime / 1000.0);

            // Each edge clamps the sprite so x and y stay between radius and the screen size minus
            // radius, and reverses the velocity on that axis so the sprite bounces.
            if ((sprite.x + sprite.radius) > ScreenInfo.screenWidth) {
                sprite.x = ScreenInfo.screenWidth - sprite.radius;
                sprite.velocityX = -sprite.velocityX;
            }
            if ((sprite.y + sprite.radius) > ScreenInfo.screenHeight) {
                sprite.y = ScreenInfo.screenHeight - sprite.radius;
                sprite.velocityY = -sprite.velocityY;
            }

            if ((sprite.x - sprite.radius) < 0) {
                sprite.x = 0 + sprite.radius;
                sprite.velocityX = -sprite.velocityX;
            }
            if ((sprite.y - sprite.radius) < 0) {
                sprite.y = 0 + sprite.radius;
                sprite.velocityY = -sprite.velocityY;
            }

        }
    }

    // add mass in the list
    private static void commitMass(FallingSprite mass) {
        masses.add(mass);
    }


    private static void commitSprite(LeafSprite sprite) {
        sprites.add(sprite);
    }
}

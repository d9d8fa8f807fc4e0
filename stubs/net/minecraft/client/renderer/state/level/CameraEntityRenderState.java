// Stand-in for Minecraft 26.x: the camera entity's state used for view effects (hurt tilt, death roll, bob).
package net.minecraft.client.renderer.state.level;

public class CameraEntityRenderState {
    public boolean isLiving;
    public boolean isDeadOrDying;
    public boolean isPlayer;
    public float deathTime;
    public float hurtTime;
    public float hurtDuration = 10.0f;
    public float hurtDir;
    public float backwardsInterpolatedWalkDistance;
    public float bob;
}

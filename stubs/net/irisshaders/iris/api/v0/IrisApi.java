// Stand-in for Iris (API v0): the public Iris API. Shader-pack and shadow-pass state are set from
// outside (the start or a test); pipeline assignments are recorded.
package net.irisshaders.iris.api.v0;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private volatile boolean shaderPackInUse;
    private volatile boolean renderingShadowPass;
    private volatile int minorApiRevision = 5;
    private final Map<RenderPipeline, IrisProgram> assigned = Collections.synchronizedMap(new IdentityHashMap<>());

    protected IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public int getMinorApiRevision() {
        return minorApiRevision;
    }

    public void setMinorApiRevision(int revision) {
        this.minorApiRevision = revision;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public void setShaderPackInUse(boolean inUse) {
        this.shaderPackInUse = inUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    public void setRenderingShadowPass(boolean shadowPass) {
        this.renderingShadowPass = shadowPass;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        // Only recorded here, for assignedPipelines to report; Iris draws the pipeline with the
        // assigned shader-pack program.
        assigned.put(pipeline, program);
    }

    /** Every pipeline assigned so far, with its program. */
    public Map<RenderPipeline, IrisProgram> assignedPipelines() {
        synchronized (assigned) {
            return Map.copyOf(assigned);
        }
    }
}

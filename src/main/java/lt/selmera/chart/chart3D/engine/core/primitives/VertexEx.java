/*
 * Vertex that also keeps an int packet encoding its position. The packet is recomputed only when
 * updatePacket is called, so it goes stale after the position moves until that call.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

public class VertexEx extends Vertex {
	private int packet = 0;

	public VertexEx() {
	}

	public VertexEx(double x, double y, double z) {
		super(x, y, z);
	}

	public int getPacket() {
		return this.packet;
	}

	public void updatePacket() {
		packet = computePacket(vec.x, vec.y, vec.z, 1.2);
	}

	@Override
	public VertexEx getCopy() {
		VertexEx vertexEx = new VertexEx();
		vertexEx.setVisible(isVisible);
		vertexEx.setPosition(vec);
		vertexEx.color = color;
		vertexEx.packet = this.packet;
		return vertexEx;
	}

	// Packs the scaled coordinates into 10-bit fields (x, y, z from high to low).
	private int computePacket(double x, double y, double z, double p_Size) {
		int pkt = 0;

		int maxRange = 1023;

		double inversed = (1d / p_Size);

		// Each coordinate is divided by 1.2 and scaled by 1023; for example, x 0.6 gives (int)
		// (0.5 * 1023), which is 511, before the shift. Nothing here clamps coordinates to the
		// range 0 to 1.2.
		pkt = ((int) (inversed * x * maxRange)) << 20;
		pkt = pkt | (int) (inversed * y * maxRange) << 10;
		pkt = pkt | (int) (inversed * z * maxRange);

		return pkt;
	}
}

/*
 * Declares what a concrete energy data source must supply: eigenvalue arrays, the spin count,
 * distances between adjacent k-points and a list of edges. It also holds the inner classes for
 * that path: Vertex endpoints, Edge segments between them and KPoint samples. These inner classes
 * are not static, so each instance belongs to an EnergyData object.
 */
package com.welvitix.jfreeproxy.phase;

import java.util.ArrayList;

public abstract class EnergyData {


	public abstract double[][] getInputEVDatas();

	public abstract double[][] getInputEVDatas(int position);

	public abstract ArrayList<double[][]> getXYDatas(double[][] inputEVDatas);

	public abstract int getNspin();

	public abstract double[] computeAdjacentKpointsDistance();

	public abstract ArrayList<Edge> getEdges();



	/**
	 * A segment between two vertices, with an interval and a label. Its k-point list starts empty;
	 * setKpoints stores the given list itself, not a copy.
	 */
	public class Edge {

		Vertex from;
		Vertex to;
		int interval;
		String label = "";
		ArrayList<KPoint> kpoints = new ArrayList<KPoint>();


		public Edge(Vertex from, Vertex to, int interval, String label) {

			this.from = from;
			this.to = to;
			this.interval = interval;
			this.label = label;
		}


		public void setKpoints( ArrayList<KPoint> kpoints ) {
			this.kpoints = kpoints;
		}


		public int getInterval() {
			return interval;
		}

		public Vertex getFrom() {
			return from;
		}

		public Vertex getTo() {
			return to;
		}

		public ArrayList<KPoint> getKpoints() {
			return kpoints;
		}


		public String getSymbol() {
			return label;
		}


		@Override
		public String toString() {
			return "Edge<" + from.toString() + "-" + to.toString() + ">";
		}

	}


	/**
	 * One k-point with its id and public coordinates.
	 */
	public class KPoint {

		int id;
		public double x;
		public double y;
		public double z;

		public KPoint(int id, double x, double y, double z) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}


	/**
	 * A path endpoint. from, to, interval, label0 and label1 have no setters here and are read
	 * through package-private getters.
	 */
	public class Vertex {

		int from;
		int to;
		int interval;

		public double x;
		public double y;
		public double z;
		String label = "";
		String label0 = "";
		String label1 = "";

		ArrayList<double[]> kpoints = new ArrayList<double[]>();

		public Vertex(double x, double y, double z, String label) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.label = label;
		}


		int getInterval() {
			return interval;
		}

		int getFrom() {
			return from;
		}

		int getTo() {
			return to;
		}

		ArrayList<double[]> getKpoints() {
			return kpoints;
		}


		String getSymbol() {
			return label;
		}

		/**
		 * @param idx - 0 returns label0, any other value returns label1
		 */
		String getSymbol(int idx) {
			if( idx == 0 ) {
				return label0;
			} else {
				return label1;
			}
		}

		@Override
		public String toString() {
			return "Vertex[" + x + ", " + y + ", " + z + "]";
		}
	}
}

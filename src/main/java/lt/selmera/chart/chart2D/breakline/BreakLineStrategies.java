package lt.selmera.chart.chart2D.breakline;

/**
 * Predefined strategies that are set with setStrategy.  
 * @see ChartBreakLine
 */

public enum BreakLineStrategies 
{
	SIMPLE,      //simple break line
	SINUSOID,    //sine curve
	JAGGED;      //drawing of straight lines between points that vary in height

	public AbstractBreakLineStrategy getStrategy() {	

		switch (this) {
		  case SINUSOID:
			 return new SinusoidBreakLineStrategy();
		  case JAGGED:
			 return new JaggedBreakLineStrategy();
		  default:
			 return new SimpleBreakLineStrategy();
		}
	}
}

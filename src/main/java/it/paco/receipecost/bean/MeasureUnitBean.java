package it.paco.receipecost.bean;

/**
 * Bean che maschera le unità di misure
 */
public class MeasureUnitBean extends CodeTextBean implements Comparable<MeasureUnitBean> {
	 
	/**
	 * Valore di conversione riferito al kg/litro/pezzo
	 */
	private Float conversionFactor;
	
	/**
	 * Prima configurazione dei valori per questo oggetto
	 * @param code valore che viene memorizzato sul db
	 * @param text valore che viene visualizzato
	 * @param conversionFactor valore della conversione
	 */
	public MeasureUnitBean(String code, String text, Float conversionFactor) {
		super(code, text, null);
		this.conversionFactor = conversionFactor;
	}

	public Float getConversionFactor() {
		return conversionFactor;
	}

	public void setConversionFactor(Float conversionFactor) {
		this.conversionFactor = conversionFactor;
	}



	@Override
	public int compareTo(MeasureUnitBean another) {
		return this.getCode().compareTo(another.getCode());
	}
	
	
}

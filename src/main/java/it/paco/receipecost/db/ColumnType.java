package it.paco.receipecost.db;

/**
 * Maschera il tipo di campi discriminando tra Integer, Long, Real, Text
 */
public class ColumnType<T> {
	
	/**
	 * differenziare il tipo di campi
	 */
	public enum Tipo {INTEGER("INTEGER"), LONG("INTEGER"),REAL("REAL"), TEXT("TEXT");
	
		private final String tipologia;
		 
		Tipo (String tipologia) {
			this.tipologia = tipologia;
		}
		
		public String getTipologia() {
			return this.tipologia;
		}
	}
	
	private T valore;
	
	private Tipo  tipo;

	/**
	 * Salva valori e tipo campo
	 * @param valore valore della colonna
	 * @param tipo tipo di colonna espresso secondo il tipo Tipo
	 */
	public ColumnType(T valore, Tipo tipo) {
		this.valore = valore;
		this.tipo = tipo;
	}
	

	public T  getValore() {
		return valore;
	}

	public void setValore(T  valore) {
		this.valore = valore;
	}

	public String getTipo() {
		return tipo.getTipologia();
	}


}
